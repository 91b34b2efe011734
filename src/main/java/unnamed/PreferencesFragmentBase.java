/*
 * Base class for preference screens. A subclass fills the PrefManager's preferenceScreen in
 * onCreatePreferences(rootKey), and the base installs that screen right after. The main-thread
 * handler re-installs the current screen whenever it receives a message. initDone becomes true
 * once the view exists.
 */
package unnamed;

import android.os.*;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferencesFragmentBase extends PreferenceFragmentCompat {

	public PrefManager preferenceManager;
	public boolean havePrefs, initDone;
	public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
		setPreferenceScreen(preferenceManager.preferenceScreen);
		return true;
	});

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		preferenceManager = new PrefManager(getPreferenceManager());
		onCreatePreferences(rootKey);
		setPreferenceScreen(preferenceManager.preferenceScreen);
	}

	public abstract void onCreatePreferences(String rootKey);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initDone = true;
	}
}
