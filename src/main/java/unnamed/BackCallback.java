package unnamed;

import androidx.activity.OnBackPressedCallback;

/** Runs its action on back, enabled from the start. */
public final class BackCallback extends OnBackPressedCallback {

    private final Runnable action;

    public BackCallback(Runnable action) {
        super(true);
        this.action = action;
    }

    @Override
    public void handleOnBackPressed() {
        action.run();
    }
}
