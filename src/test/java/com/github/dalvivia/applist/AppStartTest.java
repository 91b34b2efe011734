package com.github.dalvivia.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.CrashReporting;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startAppliesTheStoredCrashSwitchAndTheme() {
        AppListApplication application = (AppListApplication) RuntimeEnvironment.getApplication();
        CrashReporting crashReporting = CrashReporting.getInstance();
        assertTrue(crashReporting.collectionEnabled);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        preferences.edit().putBoolean("crash_reporting_enabled", false).putString("theme_mode", "DARK").commit();
        application.onCreate();
        assertFalse(crashReporting.collectionEnabled);
        assertEquals(Boolean.FALSE, crashReporting.core.controller.unsentReports.result);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        preferences.edit().putString("theme_mode", "PURPLE").commit();
        application.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
