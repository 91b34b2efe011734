/*
 * Joins the parts in order; a null part is appended as the text null.
 */
package unnamed;

public final class Texts {

	public static String concat(String... parts) {
		var text = new StringBuilder();
		for (var part : parts) text.append(part);
		return text.toString();
	}
}
