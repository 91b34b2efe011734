/*
 * Serves two roles, depending on which constructor built it. The first acts as a factory for the
 * export ViewModel when kind is 0xB. The second registers a create-document launcher, and launch
 * then asks for a file named after today's date and the current format.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.*;

import com.github.dalvivia.applist.ExportActivity;

import java.text.SimpleDateFormat;
import java.util.*;

public final class ComponentHolder implements ViewModelProvider.Factory {

	private final ExportActivity activity;
	private final DefaultProvider clock;
	private CollatorComparator comparator;
	private byte kind;
	private ActivityResultLauncher<String> launcher;
	private FunctionReference onFailure;

	public ComponentHolder(DefaultProvider clock, ExportActivity activity, CollatorComparator comparator, byte kind) {
		this.clock = clock;
		this.activity = activity;
		this.comparator = comparator;
		this.kind = kind;
	}

	public ComponentHolder(ExportActivity activity, DefaultProvider clock, ActivityCallback callback,
			FunctionReference onFailure) {
		this.activity = activity;
		this.clock = clock;
		this.onFailure = onFailure;
		// AndroidX requires registration before the activity reaches the started state, so this
		// object must be built early.
		launcher = activity.registerForActivityResult(new ActivityResultContracts.CreateDocument("*/*"), callback);
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		switch (kind) {
			case 0xB: return modelClass.cast(new ExportViewModel(activity.getApplication(), comparator, clock));
			default: throw new IllegalStateException();
		}
	}

	public void launch() {
		try {
			// Uses the clock's day in the default zone. For example, format tsv yields
			// installed-apps- followed by eight year, month and day digits, then .tsv.
			launcher.launch("installed-apps-" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(clock.now()))
					+ "." + activity.viewModel.mutableState.getValue().format);
		} catch (ActivityNotFoundException e) {
			// The picker never opened, so no result callback will clear the flag; it is cleared
			// here instead.
			activity.pendingExport = false;
			onFailure.invoke("no app can create documents");
		}
	}
}
