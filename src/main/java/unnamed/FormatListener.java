package unnamed;

import android.widget.RadioGroup;

import com.github.dalvivia.applist.ExportActivity;
import com.github.dalvivia.applist.R;

/** The format radios. */
public final class FormatListener implements RadioGroup.OnCheckedChangeListener {

    private final ExportActivity activity;

    public FormatListener(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.viewModel.setFormat(checkedId == R.id.format_tsv ? "tsv" : checkedId == R.id.format_html ? "html"
                : checkedId == R.id.format_xml ? "xml" : "csv");
    }
}
