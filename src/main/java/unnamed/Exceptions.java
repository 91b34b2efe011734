/*
 * Always throws an IllegalArgumentException carrying the given message.
 */
package unnamed;

public final class Exceptions {

	public static void illegalArgument(String message) { throw new IllegalArgumentException(message); }
}
