package unnamed;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

/** Case 14: the crash reports switch. Case 15: the theme list. Both accept the change. */
public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

    private final byte kind;

    public PreferenceChangeHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (kind) {
            case 14:
                CrashReporting.getInstance().setCollectionEnabled((Boolean) newValue);
                break;
            case 15:
                AppCompatDelegate.setDefaultNightMode(ThemeModes.toNightMode(ThemeMode.valueOf((String) newValue)));
                break;
        }
        return true;
    }
}
