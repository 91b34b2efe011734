package unnamed;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.preference.PreferenceManager;

import com.github.dalvivia.applist.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** The export screen's state and work: loading the installed apps, selecting and exporting them. */
public final class ExportViewModel extends ViewModel {

    public final MutableStateFlow<ExportState> mutableState = StateFlowKt.MutableStateFlow(new ExportState(
            Collections.emptyList(), true, "", "all", Collections.emptySet(), "csv", false, false, false, false));
    public final ReadOnlyState publicState = new ReadOnlyState(mutableState);
    /** One-off messages for the user. */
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

    public synchronized void setState(ExportState state) {
        mutableState.setValue(state);
    }

    private ExportState state() {
        return mutableState.getValue();
    }

    /** Loads the installed apps off the main thread; a failure sets loadFailed. */
    public synchronized void load() {
        setState(ExportState.copy(state(), null, true, null, null, null, null, false, false, false, false, 893));
        Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
            List<ExportState.App> apps = null;
            try {
                apps = installedApps();
            } catch (RuntimeException e) {
                // Shown as loadFailed, with retry
            }
            synchronized (this) {
                ExportState state = state();
                setState(ExportState.copy(state, apps == null ? state.apps : apps, false, null, null, null, null,
                        false, apps == null, false, false, 892));
            }
            return Unit.INSTANCE;
        }, 0);
    }

    private List<ExportState.App> installedApps() {
        PackageManager packageManager = application.getPackageManager();
        boolean archiving = Build.VERSION.SDK_INT >= 35;
        List<PackageInfo> packages = archiving ? packageManager.getInstalledPackages(
                PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES))
                : packageManager.getInstalledPackages(0);
        List<ExportState.App> apps = new ArrayList<>();
        for (PackageInfo info : packages) {
            ApplicationInfo app = info.applicationInfo;
            apps.add(new ExportState.App(app.loadLabel(packageManager).toString(), info.packageName,
                    info.versionName, PackageInfoCompat.getLongVersionCode(info), info.firstInstallTime,
                    info.lastUpdateTime, (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0, archiving && app.isArchived));
        }
        Collections.sort(apps, comparator);
        return apps;
    }

    public synchronized void setQuery(String query) {
        setState(ExportState.copy(state(), null, false, query, null, null, null, false, false, false, false, 1019));
    }

    public synchronized void setTypeFilter(String typeFilter) {
        setState(ExportState.copy(state(), null, false, null, typeFilter, null, null, false, false, false, false, 1015));
    }

    public synchronized void setFormat(String format) {
        setState(ExportState.copy(state(), null, false, null, null, null, format, false, false, false, false, 991));
    }

    public synchronized void setShowArchived(boolean showArchived) {
        setState(ExportState.copy(state(), null, false, null, null, null, null, showArchived, false, false, false, 959));
    }

    private void select(Set<String> selected) {
        setState(ExportState.copy(state(), null, false, null, null, selected, null, false, false, false, false, 1007));
    }

    public synchronized void toggleSelection(String packageName) {
        Set<String> selected = new HashSet<>(state().selected);
        if (!selected.remove(packageName)) {
            selected.add(packageName);
        }
        select(selected);
    }

    /** Adds every listed app to the selection. */
    public synchronized void selectAll() {
        Set<String> selected = new HashSet<>(state().selected);
        for (ExportState.App app : state().shown()) {
            selected.add(app.packageName);
        }
        select(selected);
    }

    public synchronized void clearSelection() {
        select(Collections.emptySet());
    }

    /** Enters review with a selection, or leaves it; neither while an export runs. */
    public synchronized void review(boolean reviewing) {
        ExportState state = state();
        if (!state.exporting && (!reviewing || !state.selected.isEmpty())) {
            setState(ExportState.copy(state, null, false, null, null, null, null, false, false, false, reviewing, 511));
        }
    }

    /** Writes the selected apps in the chosen format to the document, off the main thread. */
    public synchronized void export(Uri uri) {
        ExportState state = ExportState.copy(state(), null, false, null, null, null, null, false, false, true, false, 767);
        setState(state);
        Coroutines.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), (scope, continuation) -> {
            List<String[]> rows = rows(state);
            try (OutputStream out = application.getContentResolver().openOutputStream(uri)) {
                out.write(format(state.format, rows).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                failPendingExport(String.valueOf(e.getMessage()));
                return Unit.INSTANCE;
            }
            synchronized (this) {
                setState(ExportState.copy(state(), null, false, null, null, null, null, false, false, false, false, 767));
            }
            messages.tryEmit(application.getString(R.string.exported, rows.size() - 1));
            return Unit.INSTANCE;
        }, 0);
    }

    /** Ends the pending export and says why it failed. */
    public synchronized void failPendingExport(String message) {
        setState(ExportState.copy(state(), null, false, null, null, null, null, false, false, false, false, 767));
        messages.tryEmit(application.getString(R.string.export_failed, message));
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** A header row, then a row for each selected app, with its last-used time when asked for. */
    private List<String[]> rows(ExportState state) {
        Map<String, UsageStats> usage = null;
        if (PreferenceManager.getDefaultSharedPreferences(application)
                .getBoolean("include_usage_stats_in_export", false) && hasUsageAccess(application)) {
            usage = ((UsageStatsManager) application.getSystemService(Context.USAGE_STATS_SERVICE))
                    .queryAndAggregateUsageStats(0, clock.now());
        }
        int columns = usage == null ? 8 : 9;
        List<String[]> rows = new ArrayList<>();
        rows.add(Arrays.copyOf(new String[] {"label", "package", "versionName", "versionCode", "type", "archived",
                "firstInstall", "lastUpdate", "lastUsed"}, columns));
        for (ExportState.App app : state.apps) {
            if (state.selected.contains(app.packageName)) {
                UsageStats stats = usage == null ? null : usage.get(app.packageName);
                rows.add(Arrays.copyOf(new String[] {app.label, app.packageName,
                        app.versionName == null ? "" : app.versionName, String.valueOf(app.versionCode),
                        app.system ? "system" : "user", String.valueOf(app.archived), time(app.firstInstallTime),
                        time(app.lastUpdateTime), stats == null ? "" : time(stats.getLastTimeUsed())}, columns));
            }
        }
        return rows;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /** The rows as CSV (RFC 4180), TSV, an HTML table or XML elements. */
    private String format(String format, List<String[]> rows) {
        String[] names = rows.get(0);
        StringBuilder out = new StringBuilder();
        if (format.equals("html")) {
            out.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Installed apps</title></head>"
                    + "<body>\n<table>\n<caption>Exported ").append(time(clock.now())).append("</caption>\n");
        } else if (format.equals("xml")) {
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps exported=\"").append(time(clock.now()))
                    .append("\">\n");
        }
        for (int r = format.equals("xml") ? 1 : 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            out.append(format.equals("html") ? "<tr>" : format.equals("xml") ? "<app>" : "");
            for (int i = 0; i < row.length; i++) {
                String separator = i == 0 ? "" : format.equals("csv") ? "," : "\t";
                String tag = format.equals("xml") ? names[i] : r == 0 ? "th" : "td";
                out.append(format.equals("csv") ? separator + '"' + row[i].replace("\"", "\"\"") + '"'
                        : format.equals("tsv") ? separator + row[i].replaceAll("[\t\r\n]", " ")
                        : '<' + tag + '>' + escape(row[i]) + "</" + tag + '>');
            }
            out.append(format.equals("html") ? "</tr>\n" : format.equals("xml") ? "</app>\n"
                    : format.equals("csv") ? "\r\n" : "\n");
        }
        out.append(format.equals("html") ? "</table>\n</body></html>\n" : format.equals("xml") ? "</apps>\n" : "");
        return out.toString();
    }

    /** A read-only view of the state. */
    public static final class ReadOnlyState {
        public final StateFlow<ExportState> source;

        ReadOnlyState(StateFlow<ExportState> source) {
            this.source = source;
        }
    }
}
