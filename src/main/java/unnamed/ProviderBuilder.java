/*
 * Creates the icon loader from components that must be set beforehand; the context argument is
 * ignored.
 */
package unnamed;

import android.content.Context;

public final class ProviderBuilder {

	public ImageComponents components;

	public ProviderBuilder(Context context) { }

	public AppImageLoader build() { return new AppImageLoader(components); }
}
