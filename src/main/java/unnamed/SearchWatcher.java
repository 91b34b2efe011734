/*
 * Text watcher that, for kind 1, copies the whole search text into the state query after each
 * edit. The before and on-change callbacks do nothing.
 */
package unnamed;

import android.text.*;

import com.github.dalvivia.applist.ExportActivity;

public final class SearchWatcher implements TextWatcher {

	private final ExportActivity activity;
	private final byte kind;

	public SearchWatcher(ExportActivity activity, byte kind) { this.activity = activity; this.kind = kind; }

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable text) {
		switch (kind) {
			// Each edit publishes a new state, which refilters the list.
			case 1: activity.viewModel.update(state -> state.query = text.toString()); break;
		}
	}
}
