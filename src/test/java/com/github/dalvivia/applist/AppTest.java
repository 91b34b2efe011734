/*
 * Robolectric tests that drive ExportActivity and SettingsActivity through their views and then
 * assert on the view model state, the written files, toasts, started intents and global night
 * mode. Each test installs packages in the shadow package manager or sets preferences first, then
 * launches an activity. The helpers share the export field, so open() or setupActivity must run
 * before state(), click() or tap(). click() waits for background loading or exporting to stop,
 * then idles the main looper, and every later assertion depends on that wait.
 */
package com.github.dalvivia.applist;

import static android.app.AppOpsManager.*;
import static androidx.appcompat.app.AppCompatDelegate.*;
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
import android.graphics.*;
import android.view.*;
import android.widget.ImageView;

import androidx.preference.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Assigned by open() or start(). state(), click() and tap() dereference it.
	 */
	private ExportActivity export;

	private void open() throws Exception {
		for (String name : new String[] {"beta", "alpha", "gamma"}) {
			var info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			// Beta's label holds a quote, a comma, a tab and markup characters, so each export
			// format must show how it escapes them.
			info.applicationInfo.nonLocalizedLabel = name.equals("beta") ? "Beta \"1\",\t<&>" : name;
			info.applicationInfo.flags = name.equals("alpha") ? ApplicationInfo.FLAG_SYSTEM : 0;
			info.applicationInfo.isArchived = name.equals("gamma");
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		export = Robolectric.setupActivity(ExportActivity.class);
		// A null view only waits, so the first package load finishes before any assertion.
		click(null);
	}

	private ExportState state() { return export.viewModel.mutableState.getValue(); }

	private void click(View view) throws Exception {
		if (view != null) view.performClick();
		// Polls at most 500 times at 10 ms, about five seconds. If the work is still busy after
		// that, the loop gives up without failing. Idling the main looper afterwards runs the
		// posted UI updates.
		for (int i = 0; i < 500 && (state().loading || state().exporting); i++) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> shown() { return state().shown().stream().map(app -> app.packageName).toList(); }

	private void tap(String name) throws Exception {
		click(null);
		// The row is found by the name's index in shown(), so the list children must be in the
		// same order. A name that isn't shown gives index -1, getChildAt returns null, and the tap
		// silently does nothing.
		click(export.binding.appList.getChildAt(shown().indexOf(name)));
	}

	/** The README's start. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		export = Robolectric.setupActivity(ExportActivity.class);
		click(null);
		var settings = Robolectric.setupActivity(SettingsActivity.class);
		for (var activity : new Activity[] {export, settings}) {
			var view = activity.getWindow().getDecorView();
			// createBitmap needs a laid-out window with a nonzero width and height.
			var bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			new File("target/screens").mkdirs();
			try (var out = new FileOutputStream("target/screens/" + (activity == export ? "export" : "settings") + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		for (var app : state().shown()) System.out.println(app.label + ", " + app.packageName);
		System.out.println(export.binding.selectedCount.getText());
		var screen = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) System.out.println(screen.getPreference(i).getTitle());
	}

	@Test
	public void browsesFiltersAndSelects() throws Exception {
		open();
		// gamma is missing because archived apps are hidden until showArchived is clicked.
		assertEquals(List.of("alpha", app.getPackageName(), "beta"), shown());
		assertNotNull(((ImageView) export.findViewById(R.id.app_icon)).getDrawable());
		export.binding.appSearch.setText("BET");
		tap("beta");
		export.binding.appSearch.setText("");
		// beta stays selected while the system filter hides it, so the hidden-selection count must
		// appear.
		click(export.findViewById(R.id.filter_system_apps));
		assertEquals(List.of("alpha"), shown());
		assertTrue(export.binding.hiddenSelectedCount.isShown());
		click(export.findViewById(R.id.filter_user_apps));
		click(export.binding.showArchived);
		click(export.binding.selectAllResults);
		// Under the user filter with archived apps shown, three rows are visible, and select-all
		// picks all of them.
		assertEquals("3 selected", "" + export.binding.selectedCount.getText());
		click(export.binding.clearSelection);
		assertEquals("0 selected", "" + export.binding.selectedCount.getText());
		var broken = new PackageInfo();
		broken.packageName = "broken";
		shadowOf(app.getPackageManager()).installPackage(broken);
		broken.applicationInfo = null;
		click(export.binding.retry);
		// With the package whose applicationInfo was cleared still installed, the reload is
		// expected to show the failure view. After the package is deleted, the next retry
		// succeeds.
		assertTrue(export.binding.loadFailure.isShown());
		shadowOf(app.getPackageManager()).deletePackage("broken");
		click(export.binding.retry);
		assertEquals(3, shown().size());
		tap("beta");
		click(export.binding.reviewSelected);
		assertEquals(List.of("beta"), shown());
		export.getOnBackPressedDispatcher().onBackPressed();
		assertFalse(state().reviewing);
		click(export.binding.reviewSelected);
		// Forcing exporting on makes returnToBrowse leave the review open.
		export.viewModel.update(state -> state.exporting = true);
		click(export.binding.returnToBrowse);
		assertTrue(state().reviewing);
		export.viewModel.failPendingExport("stopped");
		// After the pending export is failed, two presses on the toolbar's second child are
		// expected to leave review and then finish the activity.
		for (int up = 0; up < 2; up++) export.binding.toolbar.getChildAt(1).performClick();
		assertTrue(export.isFinishing());
	}

	private String export(int format, File file) throws Exception {
		click(export.findViewById(format));
		click(export.binding.exportButton);
		var request = shadowOf(export).getNextStartedActivityForResult().intent;
		assertTrue(request.getStringExtra(Intent.EXTRA_TITLE).matches("installed-apps-"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\.\\w+"));
		shadowOf(export).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		click(null);
		// Returns an empty string when no file was written, for example when the target path can't
		// be written.
		return file.exists() ? Files.readString(file.toPath()) : "";
	}

	private void usageAccess(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_GET_USAGE_STATS, Process.myUid(),
				app.getPackageName(), mode);
	}

	@Test
	public void exportsEachFormatOrSaysWhyNot() throws Exception {
		open();
		tap("beta");
		tap("alpha");
		click(export.binding.reviewSelected);
		var file = File.createTempFile("apps", null);
		// The TSV replaces the tab inside the label with a space and keeps the quote, comma and
		// <&> unescaped.
		assertTrue(export(R.id.format_tsv, file).contains("\nBeta \"1\", <&>\tbeta\t"));
		assertEquals("Exported 2 apps", ShadowToast.getTextOfLatestToast());
		// HTML and XML escape <&> but keep the raw tab.
		assertTrue(export(R.id.format_html, file).contains("<td>Beta \"1\",\t&lt;&amp;&gt;</td>"));
		assertTrue(export(R.id.format_xml, file).contains("<label>Beta \"1\",\t&lt;&amp;&gt;</label>"));
		preferences.edit().putBoolean("include_usage_stats_in_export", true).commit();
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(4, ShadowUsageStatsManager.UsageStatsBuilder
				.newBuilder().setPackageName("beta").setLastTimeUsed(86400000).setLastTimeStamp(1 << 30).build());
		// CSV quotes every field, doubles embedded quotes and ends rows with CRLF. A last use of
		// 86400000 ms is one day after the epoch, and in local time that is the 1st or 2nd, so the
		// pattern allows either day and any hour.
		assertTrue(export(R.id.format_csv, file).matches("(?s)\"label\",.*\r\n\"Beta \"\"1\"\",\t<&>\",\"beta\",.*,\"1970-01-0[12] ..:00:00\"\r\n"));
		export(R.id.format_csv, new File("/missing/apps.csv"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
		// Unresolvable intents now fail to start, so the next export can find no document picker.
		shadowOf(app).checkActivities(true);
		click(export.binding.exportButton);
		assertEquals("Export failed: no app can create documents", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsActOnChange() {
		var settings = Robolectric.setupActivity(SettingsActivity.class);
		var fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
		var list = fragment.getListView();
		list.getChildAt(0).performClick();
		assertFalse(CrashReporting.getInstance().collectionEnabled);
		usageAccess(MODE_IGNORED);
		// With usage access ignored, the third row opens the usage-access settings screen instead
		// of enabling the preference.
		list.getChildAt(2).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		usageAccess(MODE_ALLOWED);
		list.getChildAt(2).performClick();
		assertTrue(preferences.getBoolean("include_usage_stats_in_export", false));
		ListPreference theme = fragment.findPreference("theme_mode");
		// Runs the change listener as a user pick would, and stores the value only if the listener
		// accepts it.
		if (theme.callChangeListener("DARK")) theme.setValue("DARK");
		assertEquals(MODE_NIGHT_YES, getDefaultNightMode());
		setDefaultNightMode(MODE_NIGHT_NO);
		app.onCreate();
		// Result keeps only its first value, so false shows that onCreate reported the unsent
		// reports with false.
		assertEquals(false, CrashReporting.getInstance().core.controller.unsentReports.result);
		assertEquals(MODE_NIGHT_YES, getDefaultNightMode());
		preferences.edit().putString("theme_mode", "PURPLE").commit();
		app.onCreate();
		// An unknown theme value falls back to following the system.
		assertEquals(MODE_NIGHT_FOLLOW_SYSTEM, getDefaultNightMode());
	}
}
