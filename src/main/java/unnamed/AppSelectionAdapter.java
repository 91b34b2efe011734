/*
 * Shows one row per app with its label, package name, a checkbox for membership in the selected
 * set, and an icon from a loader that is built on first use. submit replaces both the list and the
 * selection and redraws every row. Tapping a row passes the package name to the toggle callback
 * instead of changing the checkbox itself.
 */
package unnamed;

import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.github.dalvivia.applist.*;

import java.util.*;

import kotlin.jvm.functions.Function1;

public final class AppSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Function1 onToggle;
	private List<ExportState.App> apps = Collections.emptyList();
	/**
	 * Set only by submit. With the initial empty list, no row is bound before that happens.
	 */
	private Set<String> selected;
	private AppImageLoader loader;

	public AppSelectionAdapter(Function1 onToggle) { this.onToggle = onToggle; }

	public void submit(List<ExportState.App> apps, Set<String> selected) {
		this.apps = apps;
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() { return apps.size(); }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Created once from the application context, then reused for all later rows.
		if (loader == null) loader = ((AppListApplication) parent.getContext().getApplicationContext()).buildAppComponent();
		return new RecyclerView.ViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false)) { };
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		var app = apps.get(position);
		var row = holder.itemView;
		((TextView) row.findViewById(R.id.app_label)).setText(app.label);
		((TextView) row.findViewById(R.id.app_package)).setText(app.packageName);
		((CheckBox) row.findViewById(R.id.app_selected)).setChecked(selected.contains(app.packageName));
		loader.load(new ImageData(app.packageName), row.findViewById(R.id.app_icon));
		row.setOnClickListener(view -> onToggle.invoke(app.packageName));
	}
}
