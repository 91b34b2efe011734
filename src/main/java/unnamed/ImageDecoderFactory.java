/*
 * Loads an installed app's icon from the package manager and falls back to the default activity
 * icon when the package is not found.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class ImageDecoderFactory {

	private final ContextHolder holder;

	public ImageDecoderFactory(ContextHolder holder) { this.holder = holder; }

	/**
	 * data must be ImageData, or the cast throws.
	 */
	public Drawable decode(Object data) {
		var packageManager = holder.context.getPackageManager();
		try {
			return packageManager.getApplicationIcon(((ImageData) data).packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return packageManager.getDefaultActivityIcon();
		}
	}
}
