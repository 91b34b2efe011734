package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

/** Maps a theme choice to AppCompat's default night mode. */
public final class ThemeModes {

    public static int toNightMode(ThemeMode mode) {
        switch (mode) {
            case LIGHT:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case DARK:
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }
}
