/*
 * A single click-listener class whose kind picks the action: enter or leave review, reload, go
 * back, start an export, select every shown app, or clear the selection.
 */
package unnamed;

import android.view.View;

import java.util.Collections;

import com.github.dalvivia.applist.ExportActivity;

public final class ExportClickListener implements View.OnClickListener {

	private final ExportActivity activity;
	private final byte kind;

	public ExportClickListener(ExportActivity activity, byte kind) { this.activity = activity; this.kind = kind; }

	@Override
	public void onClick(View view) {
		var viewModel = activity.viewModel;
		switch (kind) {
			case 0: viewModel.review(true); break;
			case 1: viewModel.review(false); break;
			case 2: viewModel.load(); break;
			case 3: activity.handleBackPress(); break;
			case 4:
				// Set before launching, so either the picker result or a launch failure can clear
				// it.
				activity.pendingExport = true;
				activity.pendingExportHandler.launch();
				break;
			case 5: viewModel.selectAll(); break;
			case 6: viewModel.update(state -> state.selected = Collections.emptySet()); break;
		}
	}
}
