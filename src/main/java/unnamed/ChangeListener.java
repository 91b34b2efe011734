package unnamed;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.github.dalvivia.applist.ExportActivity;
import com.github.dalvivia.applist.R;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

/** Case 7: the export screen's type chips. Case 12: the usage stats switch of the settings screen. */
public final class ChangeListener implements ChipGroup.OnCheckedStateChangeListener,
        Preference.OnPreferenceChangeListener {

    private final Object owner;
    private final byte kind;

    public ChangeListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        change(checkedIds);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return change(newValue);
    }

    private boolean change(Object value) {
        switch (kind) {
            case 7:
                List<?> checkedIds = (List<?>) value;
                ((ExportActivity) owner).viewModel.setTypeFilter(checkedIds.contains(R.id.filter_user_apps) ? "user"
                        : checkedIds.contains(R.id.filter_system_apps) ? "system" : "all");
                return true;
            case 12:
                // Turning it on needs usage access: without it the user is sent to grant it first.
                Fragment fragment = (Fragment) owner;
                if (Boolean.TRUE.equals(value) && !ExportViewModel.hasUsageAccess(fragment.requireContext())) {
                    fragment.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    return false;
                }
                return true;
            default:
                throw new IllegalStateException("Unknown listener " + kind);
        }
    }
}
