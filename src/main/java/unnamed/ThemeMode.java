package unnamed;

/** The theme choices; the theme list stores these names. */
public enum ThemeMode {
    SYSTEM, LIGHT, DARK
}
