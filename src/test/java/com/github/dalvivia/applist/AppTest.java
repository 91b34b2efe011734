package com.github.dalvivia.applist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;
import androidx.preference.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
    private ExportActivity export;

    private PackageInfo install(String name, String label, int flags) {
        var info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.isArchived = name.endsWith("gamma");
        shadowOf(application.getPackageManager()).installPackage(info);
        return info;
    }

    /** Opens the export screen over a user, a system and an archived app, and waits for the list. */
    private void openExport() throws Exception {
        install("com.example.beta", "Beta \"1\",\t<&>", 0);
        install("com.example.alpha", "alpha", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.gamma", "Gamma", 0);
        export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        settle();
    }

    private ExportState state() { return export.viewModel.mutableState.getValue(); }

    /** Waits for the view model's work off the main thread, then runs the main looper. */
    private void settle() throws Exception {
        for (int i = 0; i < 500 && (state().loading || state().exporting); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** The package names of the listed rows. */
    private List<String> shown() {
        var names = new ArrayList<String>();
        ViewGroup list = export.binding.appList;
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_package)).getText().toString());
        }
        return names;
    }

    private void tap(String name) throws Exception { click(export.binding.appList.getChildAt(shown().indexOf(name))); }

    private static void clickUp(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    @Test
    public void startAppliesTheStoredCrashSwitchAndTheme() {
        assertTrue(CrashReporting.getInstance().collectionEnabled);
        preferences.edit().putBoolean("crash_reporting_enabled", false).putString("theme_mode", "DARK").commit();
        application.onCreate();
        assertFalse(CrashReporting.getInstance().collectionEnabled);
        assertEquals(false, CrashReporting.getInstance().core.controller.unsentReports.result);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        preferences.edit().putString("theme_mode", "PURPLE").commit();
        application.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void browsesFiltersAndSelects() throws Exception {
        openExport();
        assertEquals(List.of("com.example.alpha", application.getPackageName(), "com.example.beta"), shown());
        assertNotNull(((ImageView) export.findViewById(R.id.app_icon)).getDrawable());
        var icon = new ImageView(export);
        ((AppListApplication) application).buildAppComponent().load(new ImageData("com.example.gone"), icon);
        assertNotNull(icon.getDrawable());
        export.binding.appSearch.setText("BET");
        settle();
        tap("com.example.beta");
        export.binding.appSearch.setText("");
        click(export.findViewById(R.id.filter_system_apps));
        assertEquals(List.of("com.example.alpha"), shown());
        assertEquals("1 hidden by the filters", export.binding.hiddenSelectedCount.getText().toString());
        click(export.findViewById(R.id.filter_user_apps));
        click(export.binding.showArchived);
        click(export.binding.selectAllResults);
        assertEquals(List.of(application.getPackageName(), "com.example.beta", "com.example.gamma"), shown());
        assertEquals("3 selected", export.binding.selectedCount.getText().toString());
        click(export.binding.clearSelection);
        assertTrue(state().selected.isEmpty());
    }

    @Test
    public void reviewsTheSelectionAndLeavesIt() throws Exception {
        openExport();
        assertFalse(export.binding.reviewSelected.isEnabled());
        tap("com.example.beta");
        click(export.binding.reviewSelected);
        assertEquals(List.of("com.example.beta"), shown());
        assertTrue(export.binding.exportOptions.isShown());
        click(export.binding.returnToBrowse);
        click(export.binding.reviewSelected);
        export.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(state().reviewing);
        click(export.binding.reviewSelected);
        export.viewModel.setState(ExportState.copy(state(), null, false, null, null, null, null, false, false, true,
                false, 767));
        export.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(state().reviewing);
        export.viewModel.failPendingExport("stopped");
        clickUp(export.binding.toolbar);
        assertFalse(state().reviewing);
        clickUp(export.binding.toolbar);
        assertTrue(export.isFinishing());
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        install("com.example.broken", "", 0).applicationInfo = null;
        openExport();
        assertTrue(export.binding.loadFailure.isShown());
        shadowOf(application.getPackageManager()).deletePackage("com.example.broken");
        click(export.binding.retry);
        assertEquals(3, shown().size());
    }

    /** Exports alpha and beta in the format and returns the document. */
    private String exportAs(int format, String extension) throws Exception {
        openExport();
        tap("com.example.beta");
        tap("com.example.alpha");
        click(export.binding.reviewSelected);
        click(export.findViewById(format));
        click(export.binding.exportButton);
        var request = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals("installed-apps-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "." + extension,
                request.getStringExtra(Intent.EXTRA_TITLE));
        var file = File.createTempFile("export", extension);
        shadowOf(export).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        assertEquals("Exported 2 apps", ShadowToast.getTextOfLatestToast());
        return Files.readString(file.toPath());
    }

    @Test
    public void exportsEachFormat() throws Exception {
        assertTrue(exportAs(R.id.format_csv, "csv").matches("(?s)\"label\",\"package\",\"versionName\",\"versionCode\","
                + "\"type\",\"archived\",\"firstInstall\",\"lastUpdate\"\r\n\"alpha\",\"com.example.alpha\",\"1.0\","
                + "\"0\",\"system\",\"false\",\"[-0-9 :]+\",\"[-0-9 :]+\"\r\n\"Beta \"\"1\"\",\t<&>\",\"com.example.beta\",.*"));
        assertTrue(exportAs(R.id.format_tsv, "tsv").contains("\nBeta \"1\", <&>\tcom.example.beta\t1.0\t0\tuser\t"));
        assertTrue(exportAs(R.id.format_html, "html").matches("(?s).*<tr><th>label</th>.*<tr><td>Beta \"1\",\t"
                + "&lt;&amp;&gt;</td><td>com.example.beta</td>.*</table>\n"));
        assertTrue(exportAs(R.id.format_xml, "xml").contains("<app><label>Beta \"1\",\t&lt;&amp;&gt;</label>"));
    }

    private void usageAccess(int mode) {
        shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), application.getPackageName(), mode);
    }

    @Test
    public void exportsTheLastUsedTimeWithUsageAccess() throws Exception {
        preferences.edit().putBoolean("include_usage_stats_in_export", true).commit();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        long used = System.currentTimeMillis() - 60000;
        shadowOf(application.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.beta")
                        .setFirstTimeStamp(1).setLastTimeStamp(used).setLastTimeUsed(used).build());
        assertTrue(exportAs(R.id.format_csv, "csv").endsWith(
                "\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(used)) + "\"\r\n"));
    }

    @Test
    public void failedExportsSayWhy() throws Exception {
        openExport();
        tap("com.example.beta");
        click(export.binding.reviewSelected);
        click(export.binding.exportButton);
        shadowOf(export).receiveResult(shadowOf(export).getNextStartedActivityForResult().intent, 0, null);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        click(export.binding.exportButton);
        shadowOf(export).receiveResult(shadowOf(export).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/missing/apps.csv"))));
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
        assertTrue(export.binding.exportButton.isEnabled());
        shadowOf(application).checkActivities(true);
        click(export.binding.exportButton);
        assertEquals("Export failed: no app can create documents", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsActOnChange() {
        var settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        var fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        assertEquals("System", fragment.findPreference("theme_mode").getSummary());
        clickUp(settings.findViewById(R.id.toolbar));
        // Up leads to the parent screen; Robolectric moves between no tasks, so the parent is checked
        assertEquals(ExportActivity.class.getName(), NavUtils.getParentActivityName(settings));
        ViewGroup list = fragment.getListView();
        list.getChildAt(0).performClick();
        assertFalse(CrashReporting.getInstance().collectionEnabled);
        assertFalse(preferences.getBoolean("crash_reporting_enabled", true));
        usageAccess(AppOpsManager.MODE_IGNORED);
        list.getChildAt(2).performClick();
        assertFalse(preferences.getBoolean("include_usage_stats_in_export", false));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        list.getChildAt(2).performClick();
        assertTrue(preferences.getBoolean("include_usage_stats_in_export", false));
        list.getChildAt(2).performClick();
        assertFalse(preferences.getBoolean("include_usage_stats_in_export", true));
        // Last: the new night mode recreates the screen
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("DARK", preferences.getString("theme_mode", null));
    }
}
