package com.github.dalvivia.applist;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The start on the app's host here, Robolectric: opens both screens, draws them and prints what they show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        for (int i = 0; i < 500 && export.viewModel.mutableState.getValue().loading; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        draw(export.getWindow().getDecorView(), "export.png");
        for (int i = 0; i < export.binding.appList.getChildCount(); i++) {
            View row = export.binding.appList.getChildAt(i);
            System.out.println("row: " + ((TextView) row.findViewById(R.id.app_label)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.app_package)).getText());
        }
        System.out.println(export.binding.selectedCount.getText());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        draw(settings.getWindow().getDecorView(), "settings.png");
        PreferenceGroup screen = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println("preference: " + screen.getPreference(i).getTitle() + " | " + screen.getPreference(i).getSummary());
        }
    }

    private static void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new java.io.File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drew target/screens/" + name);
    }
}
