package com.github.dalvivia.applist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.preference.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app on its host here, Robolectric: opens both screens, draws them and prints what they show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		var export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		for (int i = 0; i < 500 && export.viewModel.mutableState.getValue().loading; i++) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		draw(export, "export");
		ViewGroup list = export.binding.appList;
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("row: " + ((TextView) list.getChildAt(i).findViewById(R.id.app_label)).getText() + ", "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.app_package)).getText());
		}
		System.out.println(export.binding.selectedCount.getText());
		var settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		draw(settings, "settings");
		var screen = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			System.out.println("preference: " + screen.getPreference(i).getTitle() + ", " + screen.getPreference(i).getSummary());
		}
	}

	private static void draw(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		var bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new java.io.File("target/screens").mkdirs();
		try (var out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("drew target/screens/" + name + ".png");
	}
}
