/*
 * Maps the checked radio button to the export format name. Any id other than the tsv, html or xml
 * buttons, including -1 when nothing is checked, gives csv.
 */
package unnamed;

import android.widget.RadioGroup;

import com.github.dalvivia.applist.*;

public final class FormatListener implements RadioGroup.OnCheckedChangeListener {

	private final ExportActivity activity;

	public FormatListener(ExportActivity activity) { this.activity = activity; }

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		activity.viewModel.update(state -> state.format = id == R.id.format_tsv ? "tsv" : id == R.id.format_html ? "html"
				: id == R.id.format_xml ? "xml" : "csv");
	}
}
