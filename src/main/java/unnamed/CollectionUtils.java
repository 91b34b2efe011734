/*
 * Copies the list before wrapping it, so later changes to the source don't show through.
 */
package unnamed;

import java.util.*;

public final class CollectionUtils {

	public static <T> List<T> toImmutableList(List<T> list) {
		return Collections.unmodifiableList(new ArrayList<>(list));
	}
}
