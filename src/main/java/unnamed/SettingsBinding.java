/*
 * Holds the settings screen's root layout and toolbar exactly as passed in.
 */
package unnamed;

import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

public final class SettingsBinding {

	public final LinearLayout rootLayout;
	public final MaterialToolbar toolbar;

	public SettingsBinding(LinearLayout rootLayout, MaterialToolbar toolbar) {
		this.rootLayout = rootLayout;
		this.toolbar = toolbar;
	}
}
