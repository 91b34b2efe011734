package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeModes {

	public static int toNightMode(ThemeMode mode) {
		return mode == ThemeMode.LIGHT ? AppCompatDelegate.MODE_NIGHT_NO : mode == ThemeMode.DARK
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
	}
}
