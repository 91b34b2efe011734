/*
 * Runs the export screen. onCreate binds every required view, gets the ExportViewModel, wires the
 * toolbar, back handling, list adapter, filters and buttons to this activity or the view model,
 * and starts two state collectors. The view model is fetched before anything that refers to it,
 * because pendingExportHandler and the adapter capture method references to its failPendingExport
 * and toggleSelection. handleBackPress reads the view model's state to choose between replacing
 * that state and finishing. If the layout lacks a required view, onCreate ends by passing a
 * message naming that view to Errors.throwNullPointer.
 */
package com.github.dalvivia.applist;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.Collator;

import kotlin.jvm.internal.ClassReference;

import unnamed.ActivityCallback;
import unnamed.AppSelectionAdapter;
import unnamed.BackCallback;
import unnamed.ChangeListener;
import unnamed.CollatorComparator;
import unnamed.ComponentHolder;
import unnamed.Coroutines;
import unnamed.DefaultProvider;
import unnamed.Errors;
import unnamed.Exceptions;
import unnamed.ExportBinding;
import unnamed.ExportClickListener;
import unnamed.ExportState;
import unnamed.ExportViewModel;
import unnamed.FormatListener;
import unnamed.FunctionReference;
import unnamed.SearchWatcher;
import unnamed.StateCollector;
import unnamed.SwitchListener;
import unnamed.ViewLookup;

public final class ExportActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    public ExportBinding binding;
    public ExportViewModel viewModel;
    public AppSelectionAdapter adapter;
    /**
     * Set in onCreate; holds this activity and a reference bound to viewModel.failPendingExport.
     */
    public ComponentHolder pendingExportHandler;
    public boolean pendingExport = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // Inflated with no parent; the root is cast to LinearLayout further down and set as the
        // content view.
        View root = getLayoutInflater().inflate(R.layout.activity_export, null, false);
        // missingId always holds the ID being looked up, so when a lookup returns null and breaks
        // out of the labeled block, the error after it names exactly that view. Example: if
        // app_list is found but app_search is not, missingId is R.id.app_search at the break.
        int missingId;
        bind:
        {
            missingId = R.id.app_list;
            RecyclerView appList = (RecyclerView) ViewLookup.findChildViewById(root, R.id.app_list);
            if (appList == null) break bind;
            missingId = R.id.app_search;
            TextInputEditText appSearch = (TextInputEditText) ViewLookup.findChildViewById(root, R.id.app_search);
            if (appSearch == null) break bind;
            missingId = R.id.app_type_filter;
            ChipGroup appTypeFilter = (ChipGroup) ViewLookup.findChildViewById(root, R.id.app_type_filter);
            if (appTypeFilter == null) break bind;
            missingId = R.id.browse_filters;
            LinearLayout browseFilters = (LinearLayout) ViewLookup.findChildViewById(root, R.id.browse_filters);
            if (browseFilters == null) break bind;
            missingId = R.id.clear_selection;
            MaterialButton clearSelection = (MaterialButton) ViewLookup.findChildViewById(root, R.id.clear_selection);
            if (clearSelection == null) break bind;
            missingId = R.id.export_button;
            MaterialButton exportButton = (MaterialButton) ViewLookup.findChildViewById(root, R.id.export_button);
            if (exportButton == null) break bind;
            missingId = R.id.export_format;
            RadioGroup exportFormat = (RadioGroup) ViewLookup.findChildViewById(root, R.id.export_format);
            if (exportFormat == null) break bind;
            missingId = R.id.export_options;
            ScrollView exportOptions = (ScrollView) ViewLookup.findChildViewById(root, R.id.export_options);
            if (exportOptions == null) break bind;
            // These chips and radio buttons are only checked for presence; they are not kept in
            // the binding.
            missingId = R.id.filter_all_types;
            if ((Chip) ViewLookup.findChildViewById(root, R.id.filter_all_types) == null) break bind;
            missingId = R.id.filter_system_apps;
            if ((Chip) ViewLookup.findChildViewById(root, R.id.filter_system_apps) == null) break bind;
            missingId = R.id.filter_user_apps;
            if ((Chip) ViewLookup.findChildViewById(root, R.id.filter_user_apps) == null) break bind;
            missingId = R.id.format_csv;
            if ((MaterialRadioButton) ViewLookup.findChildViewById(root, R.id.format_csv) == null) break bind;
            missingId = R.id.format_html;
            if ((MaterialRadioButton) ViewLookup.findChildViewById(root, R.id.format_html) == null) break bind;
            missingId = R.id.format_tsv;
            if ((MaterialRadioButton) ViewLookup.findChildViewById(root, R.id.format_tsv) == null) break bind;
            missingId = R.id.format_xml;
            if ((MaterialRadioButton) ViewLookup.findChildViewById(root, R.id.format_xml) == null) break bind;
            missingId = R.id.hidden_selected_count;
            TextView hiddenSelectedCount = (TextView) ViewLookup.findChildViewById(root, R.id.hidden_selected_count);
            if (hiddenSelectedCount == null) break bind;
            missingId = R.id.load_failure;
            LinearLayout loadFailure = (LinearLayout) ViewLookup.findChildViewById(root, R.id.load_failure);
            if (loadFailure == null) break bind;
            missingId = R.id.loading;
            ProgressBar loading = (ProgressBar) ViewLookup.findChildViewById(root, R.id.loading);
            if (loading == null) break bind;
            missingId = R.id.no_results;
            TextView noResults = (TextView) ViewLookup.findChildViewById(root, R.id.no_results);
            if (noResults == null) break bind;
            missingId = R.id.retry;
            MaterialButton retry = (MaterialButton) ViewLookup.findChildViewById(root, R.id.retry);
            if (retry == null) break bind;
            missingId = R.id.return_to_browse;
            MaterialButton returnToBrowse = (MaterialButton) ViewLookup.findChildViewById(root, R.id.return_to_browse);
            if (returnToBrowse == null) break bind;
            missingId = R.id.review_header;
            LinearLayout reviewHeader = (LinearLayout) ViewLookup.findChildViewById(root, R.id.review_header);
            if (reviewHeader == null) break bind;
            missingId = R.id.review_selected;
            MaterialButton reviewSelected = (MaterialButton) ViewLookup.findChildViewById(root, R.id.review_selected);
            if (reviewSelected == null) break bind;
            missingId = R.id.select_all_results;
            MaterialButton selectAllResults = (MaterialButton) ViewLookup.findChildViewById(root, R.id.select_all_results);
            if (selectAllResults == null) break bind;
            missingId = R.id.selected_count;
            TextView selectedCount = (TextView) ViewLookup.findChildViewById(root, R.id.selected_count);
            if (selectedCount == null) break bind;
            missingId = R.id.selection_controls;
            LinearLayout selectionControls = (LinearLayout) ViewLookup.findChildViewById(root, R.id.selection_controls);
            if (selectionControls == null) break bind;
            missingId = R.id.selection_footer;
            LinearLayout selectionFooter = (LinearLayout) ViewLookup.findChildViewById(root, R.id.selection_footer);
            if (selectionFooter == null) break bind;
            missingId = R.id.show_archived;
            MaterialSwitch showArchived = (MaterialSwitch) ViewLookup.findChildViewById(root, R.id.show_archived);
            if (showArchived == null) break bind;
            missingId = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewLookup.findChildViewById(root, R.id.toolbar);
            if (toolbar == null) break bind;

            // Reached only when every lookup succeeded; the layout root itself must be a
            // LinearLayout, or this cast fails.
            LinearLayout rootLayout = (LinearLayout) root;
            binding = new ExportBinding(rootLayout, appList, appSearch, appTypeFilter, browseFilters,
                    clearSelection, exportButton, exportFormat, exportOptions, hiddenSelectedCount,
                    loadFailure, loading, noResults, retry, returnToBrowse,
                    reviewHeader, reviewSelected, selectAllResults, selectedCount,
                    selectionControls, selectionFooter, showArchived, toolbar);
            setContentView(rootLayout);

            // Masking with UI_MODE_NIGHT_MASK isolates the night bits, so any value other than
            // NIGHT_YES, including undefined, counts as day.
            Window window = getWindow();
            // Light status bar icons unless the night UI mode is active
            new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(
                    (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES);

            // The collator uses the default locale; it goes, through CollatorComparator, into the
            // factory handed to the ViewModelProvider.
            Collator collator = Collator.getInstance();
            ComponentHolder viewModelFactory = new ComponentHolder(new DefaultProvider((byte) 0x1D), this,
                    new CollatorComparator(collator, (byte) 0), (byte) 0xB);
            // The provider is backed by this activity's ViewModelStore, which outlives
            // configuration changes, so a recreated activity gets the same ExportViewModel rather
            // than a new one.
            ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), viewModelFactory,
                    getDefaultViewModelCreationExtras());
            ClassReference viewModelClass = new ClassReference(ExportViewModel.class);
            String qualifiedName = viewModelClass.getQualifiedName();
            // getQualifiedName is null only for local or anonymous classes, and ExportViewModel is
            // a named class; the return would skip all the setup below.
            if (qualifiedName == null) {
                Exceptions.illegalArgument("Local and anonymous classes can not be ViewModels");
                return;
            }
            // The key is the same prefix-plus-class-name string that ViewModelProvider builds for
            // get(Class), so any code fetching ExportViewModel the default way from this store
            // gets this instance.
            viewModel = provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), ExportViewModel.class);

            // Must come after viewModel is assigned, because the function reference binds the
            // viewModel object passed to it at this point.
            pendingExportHandler = new ComponentHolder(
                    this,
                    new DefaultProvider((byte) 0x1D),
                    new ActivityCallback(this, (byte) 0),
                    new FunctionReference(1, viewModel, ExportViewModel.class, "failPendingExport",
                            "failPendingExport(Ljava/lang/String;)V", 0, (byte) 0)
            );

            setSupportActionBar(binding.toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            binding.toolbar.setNavigationOnClickListener(new ExportClickListener(this, (byte) 3));

            // Registered with this activity as lifecycle owner, so the dispatcher removes the
            // callback when the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, new BackCallback(new ActivityCallback(this, (byte) 1)));

            // Row toggles go straight to viewModel.toggleSelection with a String argument, as the
            // reference's signature shows.
            adapter = new AppSelectionAdapter(new FunctionReference(1, viewModel, ExportViewModel.class,
                    "toggleSelection", "toggleSelection(Ljava/lang/String;)V", 0, (byte) 1));
            binding.appList.setLayoutManager(new LinearLayoutManager(this));
            binding.appList.setAdapter(adapter);

            binding.showArchived.setOnCheckedChangeListener(new SwitchListener(this, (byte) 1));
            binding.appTypeFilter.setOnCheckedStateChangeListener(new ChangeListener(this, (byte) 7));
            binding.exportFormat.setOnCheckedChangeListener(new FormatListener(this));
            binding.appSearch.addTextChangedListener(new SearchWatcher(this, (byte) 1));

            // All six buttons share ExportClickListener, each built with this activity and a
            // different byte value.
            binding.selectAllResults.setOnClickListener(new ExportClickListener(this, (byte) 5));
            binding.clearSelection.setOnClickListener(new ExportClickListener(this, (byte) 6));
            binding.reviewSelected.setOnClickListener(new ExportClickListener(this, (byte) 0));
            binding.returnToBrowse.setOnClickListener(new ExportClickListener(this, (byte) 1));
            binding.retry.setOnClickListener(new ExportClickListener(this, (byte) 2));
            binding.exportButton.setOnClickListener(new ExportClickListener(this, (byte) 4));

            // Launched last, after the binding, adapter and listeners are all in place; the two
            // collectors differ only in their byte argument.
            Coroutines.launch(Coroutines.lifecycleScope(this), null, new StateCollector(this, null, (byte) 1), 3);
            Coroutines.launch(Coroutines.lifecycleScope(this), null, new StateCollector(this, null, (byte) 3), 3);
            // Successful setup returns here, so the line after the block runs only after a break.
            return;
        }
        // getResourceName turns the numeric ID into its resource name for the message.
        Errors.throwNullPointer("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public final void handleBackPress() {
        // The first check reads publicState; the second re-reads mutableState. The state is
        // replaced only when that value is reviewing and not exporting, so a back press during an
        // export does nothing.
        if (viewModel.publicState.source.getValue().reviewing) {
            ExportState state = viewModel.mutableState.getValue();
            if (!state.exporting && state.reviewing) {
                state = ExportState.copy(state, null, false, null, null, null, null, false, false, false, false, 511);
                viewModel.setState(state);
            }
        } else {
            // Outside review, back closes the screen.
            finish();
        }
    }

}
