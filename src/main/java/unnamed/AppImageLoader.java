package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into views: the first fetcher for the data's type gives the cache key, and on a
 * cache miss the first decoder for that type makes the drawable.
 */
public final class AppImageLoader {

    private final ImageComponents components;
    private final Map<String, Drawable> cache = new HashMap<>();

    public AppImageLoader(ImageComponents components) {
        this.components = components;
    }

    public void load(Object data, ImageView view) {
        String key = null;
        for (Object fetcher : components.fetchers) {
            if (((TypedComponent) fetcher).type.isInstance(data)) {
                key = ((ImageFetcherFactory) ((TypedComponent) fetcher).component).key(data);
                break;
            }
        }
        Drawable drawable = cache.get(key);
        if (drawable == null) {
            for (Object decoder : components.decoders) {
                if (((TypedComponent) decoder).type.isInstance(data)) {
                    drawable = ((ImageDecoderFactory) ((TypedComponent) decoder).component).decode(data);
                    break;
                }
            }
            if (key != null && drawable != null) {
                cache.put(key, drawable);
            }
        }
        view.setImageDrawable(drawable);
    }
}
