/*
 * Always throws a NullPointerException carrying the given message.
 */
package unnamed;

public final class Errors {

	public static void throwNullPointer(String message) { throw new NullPointerException(message); }
}
