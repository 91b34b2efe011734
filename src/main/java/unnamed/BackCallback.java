/*
 * Back-press callback, enabled from construction, that runs the given action on each back press.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

public final class BackCallback extends OnBackPressedCallback {

	private final Runnable action;

	public BackCallback(Runnable action) { super(true); this.action = action; }

	@Override
	public void handleOnBackPressed() { action.run(); }
}
