/*
 * Cache-key maker: for kind 1 the key is the package name from ImageData, and any other kind
 * throws.
 */
package unnamed;

public final class ImageFetcherFactory {

	private final byte kind;

	public ImageFetcherFactory(byte kind) { this.kind = kind; }

	public String key(Object data) {
		switch (kind) {
			case 1: return ((ImageData) data).packageName;
			default: throw new IllegalStateException();
		}
	}
}
