/*
 * The three theme choices; a preference value must match one of these names exactly.
 */
package unnamed;

public enum ThemeMode {
	SYSTEM, LIGHT, DARK
}
