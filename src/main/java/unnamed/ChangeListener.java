/*
 * Works as both a chip-group listener and a preference-change listener, picking its behavior by
 * kind and casting owner to match. Kind 7 maps the checked chips to the export screen's type
 * filter. Kind 12 makes a switch depend on usage access.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.github.dalvivia.applist.*;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

public final class ChangeListener implements ChipGroup.OnCheckedStateChangeListener,
		Preference.OnPreferenceChangeListener {

	private final Object owner;
	private final byte kind;

	public ChangeListener(Object owner, byte kind) { this.owner = owner; this.kind = kind; }

	@Override
	public void onCheckedChanged(ChipGroup group, List<Integer> ids) { onPreferenceChange(null, ids); }

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		switch (kind) {
			case 7:
				var ids = (List<?>) value;
				((ExportActivity) owner).viewModel.update(state -> state.typeFilter = ids.contains(R.id.filter_user_apps)
						? "user" : ids.contains(R.id.filter_system_apps) ? "system" : "all");
				return true;
			case 12:
				var fragment = (Fragment) owner;
				// Returning false leaves the switch off while the system usage-access settings
				// open. The switch only turns on once access is already granted.
				if ((Boolean) value && !ExportViewModel.hasUsageAccess(fragment.requireContext())) {
					fragment.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
					return false;
				}
				return true;
			default: throw new IllegalStateException();
		}
	}
}
