package unnamed;

import android.content.Context;

import java.util.Collections;

/** Builds the image loader from its components; without any it loads nothing. */
public final class ProviderBuilder {

    public final Context context;
    public ImageComponents components = new ImageComponents(Collections.emptyList(),
            Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

    public ProviderBuilder(Context context) {
        this.context = context;
    }

    public AppImageLoader build() {
        return new AppImageLoader(components);
    }
}
