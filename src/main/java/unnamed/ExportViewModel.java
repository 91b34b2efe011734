/*
 * Scans installed packages on the IO dispatcher, keeps the screen state in a StateFlow, and writes
 * the selected apps to a chosen document as CSV, HTML, XML or tab-separated text. Every change
 * goes through update, which clones the current state, lets a lambda edit the clone and publishes
 * it under the object's lock, so edits from the UI and from background coroutines each start from
 * the latest value. One-off notices go out through messages. An export runs rows, which builds a
 * header plus one array per selected app, then format, which serializes them.
 */
package unnamed;

import static android.app.AppOpsManager.*;
import static android.content.pm.PackageManager.*;

import android.app.*;
import android.app.usage.*;
import android.content.Context;
import android.content.pm.*;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.*;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.*;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.*;

public final class ExportViewModel extends ViewModel {

	public final MutableStateFlow<ExportState> mutableState = StateFlowKt.MutableStateFlow(new ExportState(
			Collections.emptyList(), true, "", "all", Collections.emptySet(), "csv", false, false, false, false));
	public final ReadOnlyState publicState = new ReadOnlyState(mutableState);
	/**
	 * There is no replay, so a message emitted while nothing is collecting is lost. tryEmit can't
	 * suspend, so once all eight buffer slots are full it drops the message.
	 */
	public final MutableSharedFlow<String> messages = SharedFlowKt.MutableSharedFlow(0, 8, BufferOverflow.SUSPEND);
	private final Application application;
	private final CollatorComparator comparator;
	private final DefaultProvider clock;

	public ExportViewModel(Application application, CollatorComparator comparator, DefaultProvider clock) {
		this.application = application;
		this.comparator = comparator;
		this.clock = clock;
		// Loading starts on construction, so no caller has to trigger the first scan.
		load();
	}

	public synchronized void setState(ExportState state) { mutableState.setValue(state); }

	/**
	 * Holding the lock across read, edit and publish keeps concurrent edits from overwriting each
	 * other. The lambda's return value is ignored. A lambda must assign fields rather than modify
	 * the shared list or set in place, or the previous state would change too.
	 */
	public synchronized void update(Function1<ExportState, Object> edit) {
		var state = ExportState.copy(mutableState.getValue(), null, false, null, null, null, null, false, false, false,
				false, 1023);
		edit.invoke(state);
		setState(state);
	}

	public void load() {
		update(state -> state.loadFailed = false);
		update(state -> state.loading = true);
		Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
			try {
				var packageManager = application.getPackageManager();
				// Archived packages can be requested and flagged only from API 35; on earlier
				// devices no app is marked archived.
				boolean archiving = Build.VERSION.SDK_INT >= 35;
				var apps = new ArrayList<ExportState.App>();
				for (var info : archiving ? packageManager.getInstalledPackages(PackageInfoFlags.of(MATCH_ARCHIVED_PACKAGES))
						: packageManager.getInstalledPackages(0)) {
					var app = new ExportState.App();
					// Any RuntimeException during the scan, such as one from a missing
					// applicationInfo, marks the load failed and leaves the previous apps list in
					// place.
					var applicationInfo = info.applicationInfo;
					app.label = applicationInfo.loadLabel(packageManager).toString();
					app.packageName = info.packageName;
					app.versionName = info.versionName == null ? "" : info.versionName;
					app.versionCode = PackageInfoCompat.getLongVersionCode(info);
					app.firstInstallTime = info.firstInstallTime;
					app.lastUpdateTime = info.lastUpdateTime;
					app.system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					app.archived = archiving && applicationInfo.isArchived;
					apps.add(app);
				}
				Collections.sort(apps, comparator);
				update(state -> state.apps = apps);
			} catch (RuntimeException e) {
				update(state -> state.loadFailed = true);
			}
			// Reached after success and after a caught failure alike, so loading is cleared in
			// both cases.
			update(state -> state.loading = false);
			return Unit.INSTANCE;
		}, 0);
	}

	public void toggleSelection(String packageName) {
		update(state -> {
			// The set is copied because the old state shares it. remove returns true if the name
			// was selected; otherwise add runs, so each call flips membership.
			state.selected = new HashSet<>(state.selected);
			return state.selected.remove(packageName) || state.selected.add(packageName);
		});
	}

	public void selectAll() {
		update(state -> {
			var selected = new HashSet<>(state.selected);
			// Adds only the apps currently shown and keeps earlier selections that the filters
			// hide.
			for (var app : state.shown()) selected.add(app.packageName);
			return state.selected = selected;
		});
	}

	public void review(boolean reviewing) {
		// Nothing changes while an export runs, and entering review with an empty selection is
		// refused.
		update(state -> state.exporting || reviewing && state.selected.isEmpty() ? null : (state.reviewing = reviewing));
	}

	public void export(Uri uri) {
		update(state -> state.exporting = true);
		// The snapshot is taken after exporting is set, so later edits to the selection or format
		// don't affect this export.
		var state = mutableState.getValue();
		Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
			var rows = rows(state);
			// Mode wt truncates any existing content before writing.
			try (var out = application.getContentResolver().openOutputStream(uri, "wt")) {
				out.write(format(state.format, rows).getBytes("UTF-8"));
			} catch (Exception e) {
				// Clears exporting and posts the message; a null exception message becomes the
				// text null.
				failPendingExport("" + e.getMessage());
				return Unit.INSTANCE;
			}
			// Subtracts the header row. For example, three selected apps present in the list give
			// four rows and the message Exported 3 apps.
			messages.tryEmit("Exported " + (rows.size() - 1) + " apps");
			update(next -> next.exporting = false);
			return Unit.INSTANCE;
		}, 0);
	}

	public void failPendingExport(String message) {
		messages.tryEmit("Export failed: " + message);
		update(state -> state.exporting = false);
	}

	public static boolean hasUsageAccess(Context context) {
		// checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as
		// having access.
		return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(OPSTR_GET_USAGE_STATS,
				Process.myUid(), context.getPackageName()) == MODE_ALLOWED;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	private List<String[]> rows(ExportState state) {
		// Usage data is gathered only when include_usage_stats_in_export is on and access is
		// granted. It is aggregated from epoch zero to the clock's now and keyed by package name.
		Map<String, UsageStats> usage = PreferenceManager.getDefaultSharedPreferences(application)
				.getBoolean("include_usage_stats_in_export", false) && hasUsageAccess(application)
				? ((UsageStatsManager) application.getSystemService(Context.USAGE_STATS_SERVICE)).queryAndAggregateUsageStats(0,
				clock.now()) : null;
		var rows = new ArrayList<String[]>();
		// Without usage data the last header cell is null, and because format stops at the first
		// null cell, the whole column disappears.
		rows.add(new String[] {"label", "package", "versionName", "versionCode", "type", "archived",
				"firstInstall", "lastUpdate", usage == null ? null : "lastUsed"});
		for (var app : state.apps) {
			// Rows follow the sorted apps order, and selected names that are absent from apps
			// produce no row.
			if (!state.selected.contains(app.packageName)) continue;
			UsageStats stats = usage == null ? null : usage.get(app.packageName);
			rows.add(new String[] {app.label, app.packageName, app.versionName, "" + app.versionCode,
					app.system ? "system" : "user", "" + app.archived, time(app.firstInstallTime),
					time(app.lastUpdateTime), usage == null ? null : stats == null ? "" : time(stats.getLastTimeUsed())});
		}
		return rows;
	}

	private String format(String format, List<String[]> rows) {
		// Any format other than html, xml or csv produces tab-separated output.
		boolean html = format.equals("html"), xml = format.equals("xml"), csv = format.equals("csv");
		var out = new StringBuilder(html ? "<meta charset=\"utf-8\">\n<table>\n"
				: xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n" : "");
		// XML skips the header row because it uses the header names as element tags; HTML writes
		// that row as th cells.
		for (var row : rows.subList(xml ? 1 : 0, rows.size())) {
			var line = html || xml ? new StringJoiner("", xml ? "<app>" : "<tr>", xml ? "</app>\n" : "</tr>\n")
					: new StringJoiner(csv ? "," : "\t", "", csv ? "\r\n" : "\n");
			for (int i = 0; i < row.length && row[i] != null; i++) {
				String tag = xml ? rows.get(0)[i] : row == rows.get(0) ? "th" : "td";
				// CSV quotes every cell and doubles inner quotes, so say "hi" becomes "say
				// ""hi""". TSV turns tabs and line breaks into spaces. HTML and XML escape the
				// ampersand first so the entities added afterward aren't escaped again.
				line.add(csv ? '"' + row[i].replace("\"", "\"\"") + '"' : !html && !xml ? row[i].replaceAll("[\t\r\n]", " ")
						: '<' + tag + '>' + row[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + '>');
			}
			out.append(line);
		}
		return out.append(html ? "</table>\n" : xml ? "</apps>\n" : "").toString();
	}

	/**
	 * Read-only holder that exposes the state flow to collectors.
	 */
	public static final class ReadOnlyState {
		public final StateFlow<ExportState> source;

		ReadOnlyState(StateFlow<ExportState> source) { this.source = source; }
	}
}
