/*
 * Turns a document-creation result, or a bare run, into export-screen actions chosen by kind; any
 * other kind does nothing.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.github.dalvivia.applist.ExportActivity;

public final class ActivityCallback implements ActivityResultCallback<Uri>, Runnable {

	private final ExportActivity activity;
	private final byte kind;

	public ActivityCallback(ExportActivity activity, byte kind) { this.activity = activity; this.kind = kind; }

	@Override
	public void run() { onActivityResult(null); }

	@Override
	public void onActivityResult(Uri uri) {
		switch (kind) {
			case 0:
				// Cleared even when the Uri is null, so a pick that returns nothing still ends the
				// pending state.
				activity.pendingExport = false;
				if (uri != null) activity.viewModel.export(uri);
				break;
			case 1: activity.handleBackPress(); break;
		}
	}
}
