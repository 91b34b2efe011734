package unnamed;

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

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.*;

/** Loads the installed apps, keeps the export screen's state and writes the export. */
public final class ExportViewModel extends ViewModel {

    public final MutableStateFlow<ExportState> mutableState = StateFlowKt.MutableStateFlow(new ExportState(
            Collections.emptyList(), true, "", "all", Collections.emptySet(), "csv", false, false, false, false));
    public final ReadOnlyState publicState = new ReadOnlyState(mutableState);
    public final MutableSharedFlow<String> messages = SharedFlowKt.MutableSharedFlow(0, 8, BufferOverflow.SUSPEND);
    private final Application application;
    private final CollatorComparator comparator;
    private final DefaultProvider clock;

    public ExportViewModel(Application application, CollatorComparator comparator, DefaultProvider clock) {
        this.application = application;
        this.comparator = comparator;
        this.clock = clock;
        load();
    }

    public synchronized void setState(ExportState state) { mutableState.setValue(state); }

    /** Sets the fields whose mask bits are clear, as ExportState.copy does. */
    private synchronized void change(List<ExportState.App> apps, boolean loading, String query, String typeFilter,
            Set<String> selected, String format, boolean showArchived, boolean loadFailed, boolean exporting,
            boolean reviewing, int mask) {
        setState(ExportState.copy(mutableState.getValue(), apps, loading, query, typeFilter, selected, format,
                showArchived, loadFailed, exporting, reviewing, mask));
    }

    /** Loads the installed apps off the main thread. */
    public void load() {
        change(null, true, null, null, null, null, false, false, false, false, 893);
        Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
            try {
                PackageManager packageManager = application.getPackageManager();
                boolean archiving = Build.VERSION.SDK_INT >= 35;
                List<ExportState.App> apps = new ArrayList<>();
                for (PackageInfo info : archiving ? packageManager.getInstalledPackages(
                        PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES))
                        : packageManager.getInstalledPackages(0)) {
                    ApplicationInfo app = info.applicationInfo;
                    apps.add(new ExportState.App(app.loadLabel(packageManager).toString(), info.packageName,
                            info.versionName == null ? "" : info.versionName, PackageInfoCompat.getLongVersionCode(info),
                            info.firstInstallTime, info.lastUpdateTime, (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                            archiving && app.isArchived));
                }
                Collections.sort(apps, comparator);
                change(apps, false, null, null, null, null, false, false, false, false, 892);
            } catch (RuntimeException e) {
                change(null, false, null, null, null, null, false, true, false, false, 893);
            }
            return Unit.INSTANCE;
        }, 0);
    }

    public void setQuery(String query) { change(null, false, query, null, null, null, false, false, false, false, 1019); }

    public void setTypeFilter(String type) { change(null, false, null, type, null, null, false, false, false, false, 1015); }

    public void setFormat(String format) { change(null, false, null, null, null, format, false, false, false, false, 991); }

    public void setShowArchived(boolean show) { change(null, false, null, null, null, null, show, false, false, false, 959); }

    private void select(Set<String> set) { change(null, false, null, null, set, null, false, false, false, false, 1007); }

    public synchronized void toggleSelection(String packageName) {
        Set<String> selected = new HashSet<>(mutableState.getValue().selected);
        if (!selected.remove(packageName)) selected.add(packageName);
        select(selected);
    }

    public synchronized void selectAll() {
        Set<String> selected = new HashSet<>(mutableState.getValue().selected);
        for (ExportState.App app : mutableState.getValue().shown()) selected.add(app.packageName);
        select(selected);
    }

    public void clearSelection() { select(Collections.emptySet()); }

    /** Enters review with a selection, or leaves it; neither while an export runs. */
    public synchronized void review(boolean reviewing) {
        ExportState state = mutableState.getValue();
        if (!state.exporting && (!reviewing || !state.selected.isEmpty())) {
            change(null, false, null, null, null, null, false, false, false, reviewing, 511);
        }
    }

    private void exporting(boolean exporting, String message) {
        change(null, false, null, null, null, null, false, false, exporting, false, 767);
        if (message != null) messages.tryEmit(message);
    }

    /** Writes the selected apps in the chosen format to the document, off the main thread. */
    public void export(Uri uri) {
        exporting(true, null);
        ExportState state = mutableState.getValue();
        Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
            List<String[]> rows = rows(state);
            try (OutputStream out = application.getContentResolver().openOutputStream(uri)) {
                out.write(format(state.format, rows).getBytes("UTF-8"));
            } catch (Exception e) {
                failPendingExport(String.valueOf(e.getMessage()));
                return Unit.INSTANCE;
            }
            exporting(false, "Exported " + (rows.size() - 1) + " apps");
            return Unit.INSTANCE;
        }, 0);
    }

    public void failPendingExport(String message) { exporting(false, "Export failed: " + message); }

    public static boolean hasUsageAccess(Context context) {
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** A header, then a row for each selected app; the last-used column only when the setting asks for it. */
    private List<String[]> rows(ExportState state) {
        Map<String, UsageStats> usage = null;
        if (PreferenceManager.getDefaultSharedPreferences(application)
                .getBoolean("include_usage_stats_in_export", false) && hasUsageAccess(application)) {
            usage = ((UsageStatsManager) application.getSystemService(Context.USAGE_STATS_SERVICE))
                    .queryAndAggregateUsageStats(0, clock.now());
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"label", "package", "versionName", "versionCode", "type", "archived",
                "firstInstall", "lastUpdate", usage == null ? null : "lastUsed"});
        for (ExportState.App app : state.apps) {
            if (!state.selected.contains(app.packageName)) continue;
            UsageStats stats = usage == null ? null : usage.get(app.packageName);
            rows.add(new String[] {app.label, app.packageName, app.versionName, String.valueOf(app.versionCode),
                    app.system ? "system" : "user", String.valueOf(app.archived), time(app.firstInstallTime),
                    time(app.lastUpdateTime), usage == null ? null : stats == null ? "" : time(stats.getLastTimeUsed())});
        }
        return rows;
    }

    /** CSV quoted as RFC 4180, TSV, an HTML table or XML elements; a null value ends a row. */
    private String format(String format, List<String[]> rows) {
        boolean html = format.equals("html"), xml = format.equals("xml"), csv = format.equals("csv");
        StringBuilder out = new StringBuilder(html ? "<!DOCTYPE html>\n<meta charset=\"utf-8\">\n<table>\n"
                : xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps exported=\"" + time(clock.now()) + "\">\n" : "");
        for (int r = xml ? 1 : 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            out.append(html ? "<tr>" : xml ? "<app>" : "");
            for (int i = 0; i < row.length && row[i] != null; i++) {
                String tag = xml ? rows.get(0)[i] : r == 0 ? "th" : "td", separator = i == 0 ? "" : csv ? "," : "\t";
                out.append(csv ? separator + '"' + row[i].replace("\"", "\"\"") + '"'
                        : format.equals("tsv") ? separator + row[i].replaceAll("[\t\r\n]", " ")
                        : '<' + tag + '>' + row[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</" + tag + '>');
            }
            out.append(html ? "</tr>\n" : xml ? "</app>\n" : csv ? "\r\n" : "\n");
        }
        return out.append(html ? "</table>\n" : xml ? "</apps>\n" : "").toString();
    }

    public static final class ReadOnlyState {
        public final StateFlow<ExportState> source;

        ReadOnlyState(StateFlow<ExportState> source) { this.source = source; }
    }
}
