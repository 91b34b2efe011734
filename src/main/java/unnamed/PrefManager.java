/*
 * Pairs a PreferenceManager with the screen the fragment base will show, plus an editor slot and a
 * commit flag.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.preference.*;

public final class PrefManager {

	public final PreferenceManager manager;
	public boolean noCommit;
	public SharedPreferences.Editor editor;
	public PreferenceScreen preferenceScreen;

	public PrefManager(PreferenceManager manager) { this.manager = manager; }
}
