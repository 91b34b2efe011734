/*
 * Screen state for the export flow: the loaded apps plus the query, type filter, selection, format
 * and status flags. Changes are made by copying the state, editing the copy's public fields and
 * publishing it. copy is shallow, so the old and new states share the same apps list and selected
 * set. shown derives the visible rows from these fields.
 */
package unnamed;

import java.util.*;

public final class ExportState {

	public List<App> apps;
	public String query, typeFilter, format;
	public Set<String> selected;
	public boolean loading, showArchived, loadFailed, exporting, reviewing;

	public ExportState(List<App> apps, boolean loading, String query, String typeFilter, Set<String> selected,
			String format, boolean showArchived, boolean loadFailed, boolean exporting, boolean reviewing) {
		this.apps = apps;
		this.loading = loading;
		this.query = query;
		this.typeFilter = typeFilter;
		this.selected = selected;
		this.format = format;
		this.showArchived = showArchived;
		this.loadFailed = loadFailed;
		this.exporting = exporting;
		this.reviewing = reviewing;
	}

	/** Bit i of mask keeps field i of state. */
	public static ExportState copy(ExportState state, List<App> apps, boolean loading, String query,
			String typeFilter, Set<String> selected, String format, boolean showArchived, boolean loadFailed,
			boolean exporting, boolean reviewing, int mask) {
		// Mask 1023 sets all ten bits and clones every field. Mask 1022 keeps everything except
		// apps, which comes from the argument.
		return new ExportState((mask & 1) != 0 ? state.apps : apps, (mask & 2) != 0 ? state.loading : loading,
				(mask & 4) != 0 ? state.query : query, (mask & 8) != 0 ? state.typeFilter : typeFilter,
				(mask & 16) != 0 ? state.selected : selected, (mask & 32) != 0 ? state.format : format,
				(mask & 64) != 0 ? state.showArchived : showArchived, (mask & 128) != 0 ? state.loadFailed : loadFailed,
				(mask & 256) != 0 ? state.exporting : exporting, (mask & 512) != 0 ? state.reviewing : reviewing);
	}

	public List<App> shown() {
		var shown = new ArrayList<App>();
		// Matching is case-insensitive in the root locale, against the label and package name
		// joined by a newline, so one query can't match across the two.
		var text = query.toLowerCase(Locale.ROOT);
		for (var app : apps) {
			// In review mode only selection counts, and search, type and archive filters are
			// ignored. Otherwise a type filter other than all keeps system apps for system and
			// non-system apps for any other value.
			if (reviewing ? selected.contains(app.packageName)
					: (app.label + "\n" + app.packageName).toLowerCase(Locale.ROOT).contains(text)
					&& (typeFilter.equals("all") || typeFilter.equals("system") == app.system)
					&& (showArchived || !app.archived)) shown.add(app);
		}
		return shown;
	}

	/**
	 * One installed package as captured at load time; the time fields are epoch milliseconds.
	 */
	public static final class App {
		public String label, packageName, versionName;
		public long versionCode, firstInstallTime, lastUpdateTime;
		public boolean system, archived;
	}
}
