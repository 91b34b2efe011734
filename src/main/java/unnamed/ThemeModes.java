/*
 * Maps a theme choice to AppCompat's night mode; SYSTEM and null both follow the system setting.
 */
package unnamed;

import static androidx.appcompat.app.AppCompatDelegate.*;

public final class ThemeModes {

	public static int toNightMode(ThemeMode mode) {
		return mode == ThemeMode.LIGHT ? MODE_NIGHT_NO : mode == ThemeMode.DARK ? MODE_NIGHT_YES : MODE_NIGHT_FOLLOW_SYSTEM;
	}
}
