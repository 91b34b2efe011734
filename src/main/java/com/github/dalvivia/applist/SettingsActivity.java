/*
 * Shows the settings screen. The activity binds its container and toolbar and adds
 * SettingsFragment once; the fragment inflates the preference XML, installs the resulting screen
 * and attaches change listeners to three keys. Inflation keeps noCommit set until the pending
 * editor has been applied once. Two of the keys, crash_reporting_enabled and theme_mode, are the
 * ones AppListApplication reads at startup.
 */
package com.github.dalvivia.applist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.appbar.MaterialToolbar;

import unnamed.ChangeListener;
import unnamed.Errors;
import unnamed.Exceptions;
import unnamed.PrefInflater;
import unnamed.PrefManager;
import unnamed.PreferenceChangeHandler;
import unnamed.PreferencesFragmentBase;
import unnamed.SettingsBinding;
import unnamed.Texts;
import unnamed.ViewLookup;

public final class SettingsActivity extends AppCompatActivity {

    public SettingsBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        View root = getLayoutInflater().inflate(R.layout.activity_settings, null, false);
        // missingId starts as the container and switches to the toolbar only once the container is
        // found, so the error names the first absent view.
        int missingId = R.id.settings_container;
        if ((FrameLayout) ViewLookup.findChildViewById(root, R.id.settings_container) != null) {
            MaterialToolbar toolbar = (MaterialToolbar) ViewLookup.findChildViewById(root, R.id.toolbar);
            if (toolbar != null) {
                LinearLayout rootLayout = (LinearLayout) root;
                binding = new SettingsBinding(rootLayout, toolbar);
                setContentView(rootLayout);

                setSupportActionBar(binding.toolbar);
                var supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setDisplayHomeAsUpEnabled(true);
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // After recreation the FragmentManager restores the existing fragment, so adding
                // another here would stack a duplicate; the transaction is begun but never
                // committed in that case.
                if (savedInstanceState == null) {
                    transaction.replace(R.id.settings_container, new SettingsFragment());
                    transaction.commit();
                }
                return;
            }
            missingId = R.id.toolbar;
        }
        Errors.throwNullPointer("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public static final class SettingsFragment extends PreferencesFragmentBase {
        @Override
        public final void onCreatePreferences(String rootKey) {
            PrefManager manager = preferenceManager;
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = requireContext();
            // noCommit stays true through inflation and is cleared only after any editor left on
            // the manager has been applied, giving one batched write instead of a write per
            // change.
            manager.noCommit = true;
            PrefInflater inflater = new PrefInflater(context, manager);
            XmlResourceParser xml = context.getResources().getXml(R.xml.settings_preferences);
            PreferenceGroup group;
            // The parser is closed in finally, even when inflation throws.
            try {
                group = inflater.inflate(xml);
            } finally {
                xml.close();
            }
            PreferenceScreen screen = (PreferenceScreen) group;
            Preference preference = screen;
            SharedPreferences.Editor editor = manager.editor;
            if (editor != null) {
                editor.apply();
            }
            manager.noCommit = false;
            // A non-null rootKey narrows the result to that nested key, which must itself be a
            // PreferenceScreen; otherwise illegalArgument is called and nothing is installed.
            if (rootKey != null) {
                preference = screen.findPreference(rootKey);
                if (!(preference instanceof PreferenceScreen)) {
                    Exceptions.illegalArgument(Texts.concat("Preference object with key ", rootKey, " is not a PreferenceScreen"));
                    return;
                }
            }

            // Install the inflated screen, detaching any previous one
            PreferenceScreen rootScreen = (PreferenceScreen) preference;
            PrefManager currentManager = preferenceManager;
            PreferenceGroup currentScreen = currentManager.preferenceScreen;
            // Installing the screen that is already current changes nothing; a different one first
            // detaches the old screen.
            if (rootScreen != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.onDetached();
                }
                currentManager.preferenceScreen = rootScreen;
                havePrefs = true;
                // Before initDone, binding is left for later; after it, message 1 is sent only if
                // none is queued, so repeated calls trigger a single bind.
                if (initDone) {
                    Handler bindHandler = this.handler;
                    if (!bindHandler.hasMessages(1)) {
                        bindHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            PrefManager crashManager = preferenceManager;
            Preference usageStatsPreference = null;
            Preference crashReportingPreference;
            PreferenceGroup crashGroup;
            // Each of the three lookups tolerates a null manager, a null screen or an absent key
            // by leaving that listener unset; a key bound to another preference type would instead
            // fail the cast.
            if (crashManager != null && (crashGroup = crashManager.preferenceScreen) != null) {
                crashReportingPreference = crashGroup.findPreference("crash_reporting_enabled");
            } else {
                crashReportingPreference = null;
            }
            Preference crashReportingSwitch = (SwitchPreferenceCompat) crashReportingPreference;
            if (crashReportingSwitch != null) {
                // The crash and theme preferences get PreferenceChangeHandler instances built only
                // from different byte values, while the usage-stats switch gets a ChangeListener
                // holding this fragment.
                crashReportingSwitch.setOnPreferenceChangeListener(new PreferenceChangeHandler((byte) 14));
            }

            PrefManager themeManager = preferenceManager;
            Preference themePreference;
            PreferenceGroup themeGroup;
            if (themeManager != null && (themeGroup = themeManager.preferenceScreen) != null) {
                themePreference = themeGroup.findPreference("theme_mode");
            } else {
                themePreference = null;
            }
            Preference themeList = (ListPreference) themePreference;
            if (themeList != null) {
                themeList.setOnPreferenceChangeListener(new PreferenceChangeHandler((byte) 15));
            }

            PrefManager usageManager = preferenceManager;
            if (usageManager != null) {
                PreferenceGroup usageGroup = usageManager.preferenceScreen;
                if (usageGroup != null) {
                    usageStatsPreference = usageGroup.findPreference("include_usage_stats_in_export");
                }
            }
            Preference usageStatsSwitch = (SwitchPreferenceCompat) usageStatsPreference;
            if (usageStatsSwitch != null) {
                usageStatsSwitch.setOnPreferenceChangeListener(new ChangeListener(this, (byte) 12));
            }
        }
    }
}
