package unnamed;

import android.content.Context;

/** Hands the application context to an image component. */
public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
