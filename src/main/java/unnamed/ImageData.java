/*
 * Icon request identified by package name, read by both the key maker and the decoder.
 */
package unnamed;

public final class ImageData {

	public final String packageName;

	public ImageData(String packageName) { this.packageName = packageName; }
}
