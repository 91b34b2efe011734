package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeModes {

	public static int toNightMode(ThemeMode mode) {
		switch (mode) {
			case LIGHT: return AppCompatDelegate.MODE_NIGHT_NO;
			case DARK: return AppCompatDelegate.MODE_NIGHT_YES;
			default: return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
		}
	}
}
