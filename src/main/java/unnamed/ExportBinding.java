/*
 * Holds direct references to the export screen's views so listeners and the state renderer can
 * reach them without lookups. It does no work itself: the constructor stores each argument in the
 * field of the same name.
 */
package unnamed;

import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class ExportBinding {

	/**
	 * Browse filters and selection controls show only while browsing. The review header shows only
	 * while reviewing. The load-failure panel appears when loading has stopped with loadFailed
	 * set.
	 */
	public final LinearLayout rootLayout, browseFilters, loadFailure, reviewHeader, selectionControls, selectionFooter;
	/**
	 * Visible only when loading succeeded and at least one app passes the filters; otherwise
	 * noResults takes its place.
	 */
	public final RecyclerView appList;
	public final TextInputEditText appSearch;
	public final ChipGroup appTypeFilter;
	/**
	 * exportButton is disabled while an export runs, and reviewSelected is disabled while nothing
	 * is selected.
	 */
	public final MaterialButton clearSelection, exportButton, retry, returnToBrowse, reviewSelected, selectAllResults;
	public final RadioGroup exportFormat;
	public final ScrollView exportOptions;
	/**
	 * hiddenSelectedCount gives the number of selected apps the filters hide and appears only when
	 * that number is above zero. selectedCount gives the total selected.
	 */
	public final TextView hiddenSelectedCount, noResults, selectedCount;
	/**
	 * Visible only while a load is running.
	 */
	public final ProgressBar loading;
	public final MaterialSwitch showArchived;
	public final MaterialToolbar toolbar;

	public ExportBinding(LinearLayout rootLayout, RecyclerView appList, TextInputEditText appSearch,
			ChipGroup appTypeFilter, LinearLayout browseFilters, MaterialButton clearSelection,
			MaterialButton exportButton, RadioGroup exportFormat, ScrollView exportOptions,
			TextView hiddenSelectedCount, LinearLayout loadFailure, ProgressBar loading,
			TextView noResults, MaterialButton retry, MaterialButton returnToBrowse,
			LinearLayout reviewHeader, MaterialButton reviewSelected, MaterialButton selectAllResults,
			TextView selectedCount, LinearLayout selectionControls, LinearLayout selectionFooter,
			MaterialSwitch showArchived, MaterialToolbar toolbar) {
		this.rootLayout = rootLayout; this.appList = appList; this.appSearch = appSearch;
		this.appTypeFilter = appTypeFilter; this.browseFilters = browseFilters;
		this.clearSelection = clearSelection; this.exportButton = exportButton; this.exportFormat = exportFormat;
		this.exportOptions = exportOptions; this.hiddenSelectedCount = hiddenSelectedCount;
		this.loadFailure = loadFailure; this.loading = loading; this.noResults = noResults; this.retry = retry;
		this.returnToBrowse = returnToBrowse; this.reviewHeader = reviewHeader;
		this.reviewSelected = reviewSelected; this.selectAllResults = selectAllResults;
		this.selectedCount = selectedCount; this.selectionControls = selectionControls;
		this.selectionFooter = selectionFooter; this.showArchived = showArchived; this.toolbar = toolbar;
	}
}
