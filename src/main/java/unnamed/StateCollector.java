/*
 * Coroutine body that collects from the export ViewModel: kind 1 renders each state onto the
 * screen, and kind 3 shows each message as a short toast. render derives the shown apps, sets each
 * section's visibility from the reviewing, loading and failure flags, updates counts and button
 * enablement, and passes the rows to the adapter. Any other kind throws.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.github.dalvivia.applist.ExportActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StateCollector implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

	private final ExportActivity activity;
	private final byte kind;

	public StateCollector(ExportActivity activity, Continuation<? super Unit> continuation, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
		switch (kind) {
			case 1: return activity.viewModel.publicState.source.collect((state, next) -> render(state), continuation);
			case 3:
				return activity.viewModel.messages.collect((message, next) -> {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					return Unit.INSTANCE;
				}, continuation);
			default: throw new IllegalStateException();
		}
	}

	private Unit render(ExportState state) {
		var binding = activity.binding;
		var shown = state.shown();
		boolean browsing = !state.reviewing, loaded = !state.loading && !state.loadFailed;
		// Starts from the total selected and subtracts the selected apps that are shown. For
		// example, 5 selected with 3 of them visible gives 2 hidden by the filters.
		int hidden = state.selected.size();
		for (var app : shown) if (state.selected.contains(app.packageName)) hidden--;
		View[] views = {binding.browseFilters, binding.selectionControls, binding.reviewSelected, binding.reviewHeader,
				binding.exportOptions, binding.exportButton, binding.loading, binding.loadFailure, binding.noResults,
				binding.appList, binding.hiddenSelectedCount};
		// Each flag pairs with the view at the same index, so both arrays must keep the same order
		// and length.
		boolean[] visible = {browsing, browsing, browsing, !browsing, !browsing, !browsing, state.loading,
				!state.loading && state.loadFailed, loaded && shown.isEmpty(), loaded && !shown.isEmpty(), hidden > 0};
		// Views are hidden with GONE, so hidden sections take no layout space.
		for (int i = 0; i < views.length; i++) views[i].setVisibility(visible[i] ? View.VISIBLE : View.GONE);
		binding.reviewSelected.setEnabled(!state.selected.isEmpty());
		binding.exportButton.setEnabled(!state.exporting);
		binding.selectedCount.setText(state.selected.size() + " selected");
		binding.hiddenSelectedCount.setText(hidden + " hidden by the filters");
		activity.adapter.submit(shown, state.selected);
		return Unit.INSTANCE;
	}
}
