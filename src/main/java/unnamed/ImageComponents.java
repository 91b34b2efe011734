/*
 * Keeps only the fetcher and decoder lists the icon loader searches; the other constructor lists
 * are discarded.
 */
package unnamed;

import java.util.List;

public final class ImageComponents {

	public final List<?> fetchers, decoders;

	public ImageComponents(List<?> composers, List<?> interceptors, List<?> fetchers, List<?> decoders, List<?> mappers) {
		this.fetchers = fetchers;
		this.decoders = decoders;
	}
}
