/*
 * Checked-change listener that, for kind 1, stores the switch state as the showArchived flag,
 * which controls whether archived apps pass the browse filter. Other kinds are ignored.
 */
package unnamed;

import android.widget.CompoundButton;

import com.github.dalvivia.applist.ExportActivity;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final ExportActivity activity;
	private final byte kind;

	public SwitchListener(ExportActivity activity, byte kind) { this.activity = activity; this.kind = kind; }

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (kind) {
			case 1: activity.viewModel.update(state -> state.showArchived = checked); break;
		}
	}
}
