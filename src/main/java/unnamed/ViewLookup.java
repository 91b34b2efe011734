package unnamed;

import android.view.*;

public final class ViewLookup {

	public static View findChildViewById(View root, int id) {
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i).findViewById(id);
			if (view != null) return view;
		}
		return null;
	}
}
