package com.github.dalvivia.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.widget.*;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ExportTest {

    private static final String BETA = "Beta \"1\",\t<&>";
    private final Application application = RuntimeEnvironment.getApplication();
    private ExportActivity activity;

    @Before
    public void start() throws Exception {
        install("com.example.beta", BETA, 0, false);
        install("com.example.alpha", "alpha", ApplicationInfo.FLAG_SYSTEM, false);
        install("com.example.gamma", "Gamma", 0, true);
        activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        settle();
    }

    private void install(String name, String label, int flags, boolean archived) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.isArchived = archived;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    /** Waits for the view model's work off the main thread, then runs the main looper. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 500 && (state().loading || state().exporting); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExportState state() {
        return activity.viewModel.mutableState.getValue();
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** The package names of the listed rows. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ViewGroup list = activity.binding.appList;
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_package)).getText().toString());
        }
        return names;
    }

    private View row(String packageName) {
        return activity.binding.appList.getChildAt(shown().indexOf(packageName));
    }

    static void clickUp(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    @Test
    public void listsTheInstalledAppsByLabelWithTheirIcons() {
        assertEquals(Arrays.asList("com.example.alpha", "com.github.dalvivia.applist", "com.example.beta"), shown());
        assertEquals(View.GONE, activity.binding.loading.getVisibility());
        assertNotNull(((ImageView) row("com.example.beta").findViewById(R.id.app_icon)).getDrawable());
        ImageView gone = new ImageView(activity);
        ((AppListApplication) application).buildAppComponent().load(new ImageData("com.example.gone"), gone);
        assertNotNull(gone.getDrawable());
    }

    @Test
    public void filtersBySearchTypeAndArchived() throws Exception {
        activity.binding.appSearch.setText("BET");
        settle();
        assertEquals(Arrays.asList("com.example.beta"), shown());
        activity.binding.appSearch.setText("nothing");
        settle();
        assertEquals(View.VISIBLE, activity.binding.noResults.getVisibility());
        activity.binding.appSearch.setText("");
        click(activity.findViewById(R.id.filter_system_apps));
        assertEquals(Arrays.asList("com.example.alpha"), shown());
        click(activity.findViewById(R.id.filter_user_apps));
        assertEquals(Arrays.asList("com.github.dalvivia.applist", "com.example.beta"), shown());
        click(activity.binding.showArchived);
        assertEquals(Arrays.asList("com.github.dalvivia.applist", "com.example.beta", "com.example.gamma"), shown());
    }

    @Test
    public void selectsByTapSelectAllAndClear() throws Exception {
        click(row("com.example.beta"));
        assertEquals("1 selected", activity.binding.selectedCount.getText().toString());
        assertEquals(View.GONE, activity.binding.hiddenSelectedCount.getVisibility());
        activity.binding.appSearch.setText("alpha");
        click(activity.binding.selectAllResults);
        assertEquals("2 selected", activity.binding.selectedCount.getText().toString());
        assertEquals("1 hidden by the filters", activity.binding.hiddenSelectedCount.getText().toString());
        click(row("com.example.alpha"));
        click(activity.binding.clearSelection);
        assertTrue(state().selected.isEmpty());
    }

    @Test
    public void reviewsTheSelectionAndLeavesByReturnBackAndUp() throws Exception {
        assertFalse(activity.binding.reviewSelected.isEnabled());
        click(row("com.example.beta"));
        click(activity.binding.reviewSelected);
        assertEquals(Arrays.asList("com.example.beta"), shown());
        assertEquals(View.VISIBLE, activity.binding.exportOptions.getVisibility());
        assertEquals(View.GONE, activity.binding.browseFilters.getVisibility());
        click(activity.binding.returnToBrowse);
        assertEquals(3, shown().size());
        click(activity.binding.reviewSelected);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(state().reviewing);
        click(activity.binding.reviewSelected);
        clickUp(activity.binding.toolbar);
        settle();
        assertEquals(View.VISIBLE, activity.binding.browseFilters.getVisibility());
        clickUp(activity.binding.toolbar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileExportingStaysInReview() throws Exception {
        click(row("com.example.beta"));
        click(activity.binding.reviewSelected);
        activity.viewModel.setState(ExportState.copy(state(), null, false, null, null, null, null, false, false, true,
                false, 767));
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.binding.returnToBrowse.performClick();
        assertTrue(state().reviewing);
    }

    @Test
    public void failedLoadShowsRetry() throws Exception {
        PackageInfo broken = new PackageInfo();
        broken.packageName = "com.example.broken";
        shadowOf(application.getPackageManager()).installPackage(broken);
        broken.applicationInfo = null;
        activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.binding.loadFailure.getVisibility());
        shadowOf(application.getPackageManager()).deletePackage("com.example.broken");
        click(activity.binding.retry);
        assertEquals(View.GONE, activity.binding.loadFailure.getVisibility());
        assertEquals(3, shown().size());
    }

    /** Exports alpha and beta in the format and returns the written document. */
    private String export(int format, String extension) throws Exception {
        click(row("com.example.beta"));
        click(row("com.example.alpha"));
        click(activity.binding.reviewSelected);
        click(activity.findViewById(format));
        click(activity.binding.exportButton);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("installed-apps-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "." + extension,
                request.intent.getStringExtra(Intent.EXTRA_TITLE));
        File file = File.createTempFile("export", extension);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        assertEquals("Exported 2 apps", ShadowToast.getTextOfLatestToast());
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void exportsCsv() throws Exception {
        String csv = export(R.id.format_csv, "csv");
        assertTrue(csv.startsWith("\"label\",\"package\",\"versionName\""));
        assertTrue(csv.contains("\r\n\"Beta \"\"1\"\",\t<&>\",\"com.example.beta\",\"1.0\",\"0\",\"user\",\"false\","));
    }

    @Test
    public void exportsTsv() throws Exception {
        assertTrue(export(R.id.format_tsv, "tsv").contains("\nBeta \"1\", <&>\tcom.example.beta\t1.0\t0\tuser\t"));
    }

    @Test
    public void exportsHtml() throws Exception {
        String html = export(R.id.format_html, "html");
        assertTrue(html.contains("<tr><th>label</th><th>package</th>"));
        assertTrue(html.contains("<tr><td>Beta \"1\",\t&lt;&amp;&gt;</td><td>com.example.beta</td>"));
    }

    @Test
    public void exportsXml() throws Exception {
        String xml = export(R.id.format_xml, "xml");
        assertTrue(xml.startsWith("<?xml"));
        assertTrue(xml.contains("<app><label>Beta \"1\",\t&lt;&amp;&gt;</label><package>com.example.beta</package>"));
    }

    @Test
    public void exportsTheLastUsedTimeWithUsageAccess() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("include_usage_stats_in_export", true).commit();
        shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long used = System.currentTimeMillis() - 60000;
        shadowOf(application.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.beta")
                        .setFirstTimeStamp(1).setLastTimeStamp(used).setLastTimeUsed(used).build());
        String csv = export(R.id.format_csv, "csv");
        assertTrue(csv.contains("\"lastUsed\"\r\n"));
        assertTrue(csv.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(used)) + "\"\r\n"));
    }

    @Test
    public void failuresEndTheExportWithAMessage() throws Exception {
        click(row("com.example.beta"));
        click(activity.binding.reviewSelected);
        click(activity.binding.exportButton);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(activity.pendingExport);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(activity.binding.exportButton);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/missing/folder/apps.csv"))));
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
        assertTrue(activity.binding.exportButton.isEnabled());
        shadowOf(application).checkActivities(true);
        click(activity.binding.exportButton);
        assertEquals("Export failed: no app can create documents", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pendingExport);
    }
}
