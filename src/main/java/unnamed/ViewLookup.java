/*
 * Searches each direct child's subtree for the id, skipping the root itself, and returns the first
 * match or null. root must be a ViewGroup.
 */
package unnamed;

import android.view.*;

public final class ViewLookup {

	public static View findChildViewById(View root, int id) {
		var group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			var view = group.getChildAt(i).findViewById(id);
			if (view != null) return view;
		}
		return null;
	}
}
