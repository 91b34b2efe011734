/*
 * Puts an app icon into an ImageView. A fetcher matched by the data's class supplies the cache
 * key, and a decoder matched the same way builds the drawable only on a cache miss. The cache
 * lives as long as the loader, and nothing here removes entries.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.*;

public final class AppImageLoader {

	private final ImageComponents components;
	private final Map<String, Drawable> cache = new HashMap<>();

	public AppImageLoader(ImageComponents components) { this.components = components; }

	/**
	 * Returns the component of the first entry whose type accepts data, so list order decides
	 * which one wins. Returns null when none matches. Every entry must be a TypedComponent or the
	 * cast fails.
	 */
	private static Object find(List<?> components, Object data) {
		for (var component : components) {
			if (((TypedComponent) component).type.isInstance(data)) return ((TypedComponent) component).component;
		}
		return null;
	}

	public void load(Object data, ImageView view) {
		var key = ((ImageFetcherFactory) find(components.fetchers, data)).key(data);
		var drawable = cache.get(key);
		if (drawable == null) {
			drawable = ((ImageDecoderFactory) find(components.decoders, data)).decode(data);
			cache.put(key, drawable);
		}
		view.setImageDrawable(drawable);
	}
}
