/*
 * Applies each preference as it changes and always accepts the new value. Kind 14 passes the
 * boolean to CrashReporting's setCollectionEnabled, and kind 15 sets the app-wide night mode.
 */
package unnamed;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

	private final byte kind;

	public PreferenceChangeHandler(byte kind) { this.kind = kind; }

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		switch (kind) {
			case 14: CrashReporting.getInstance().setCollectionEnabled((Boolean) value); break;
			// The value must be a ThemeMode constant name such as DARK, or valueOf throws.
			case 15: AppCompatDelegate.setDefaultNightMode(ThemeModes.toNightMode(ThemeMode.valueOf((String) value)));
		}
		return true;
	}
}
