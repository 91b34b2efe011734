package unnamed;

/** The theme list stores these names. */
public enum ThemeMode {
    SYSTEM, LIGHT, DARK
}
