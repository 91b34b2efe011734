package com.github.dalvivia.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.*;
import androidx.core.app.NavUtils;
import androidx.preference.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CrashReporting;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row. */
    private void tap(int row) {
        fragment.getListView().getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(String key) {
        return ((TwoStatePreference) fragment.findPreference(key)).isChecked();
    }

    @Test
    public void showsThePreferencesAndUpLeaves() {
        assertEquals("Send crash reports", fragment.getPreferenceScreen().getPreference(0).getTitle());
        assertEquals("System", fragment.findPreference("theme_mode").getSummary());
        assertTrue(checked("crash_reporting_enabled"));
        assertFalse(checked("include_usage_stats_in_export"));
        // Up goes to the parent screen; Robolectric does not move between tasks, so only the parent is checked
        ExportTest.clickUp(activity.findViewById(R.id.toolbar));
        assertEquals(ExportActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void crashReportsSwitchSetsCollection() {
        tap(0);
        assertFalse(CrashReporting.getInstance().collectionEnabled);
        assertFalse(preferences.getBoolean("crash_reporting_enabled", true));
        tap(0);
        assertTrue(CrashReporting.getInstance().collectionEnabled);
    }

    @Test
    public void themeSetsTheNightMode() {
        tap(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("DARK", preferences.getString("theme_mode", null));
    }

    @Test
    public void usageStatsNeedUsageAccess() {
        AppOpsManager appOps = application.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        tap(2);
        assertFalse(checked("include_usage_stats_in_export"));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        tap(2);
        assertTrue(preferences.getBoolean("include_usage_stats_in_export", false));
        tap(2);
        assertFalse(checked("include_usage_stats_in_export"));
    }
}
