package com.github.dalvivia.applist;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.*;
import androidx.recyclerview.widget.RecyclerView;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ExportState;

/**
 * The app's start on its host here, Robolectric: starts the application, opens ExportActivity and
 * then SettingsActivity, draws each to target/screens and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        for (int i = 0; i < 500 && export.viewModel.mutableState.getValue().loading; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        draw(export.getWindow().getDecorView(), "export.png");
        RecyclerView list = export.binding.appList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("row: " + ((TextView) row.findViewById(R.id.app_label)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.app_package)).getText());
        }
        System.out.println(export.binding.selectedCount.getText() + ", " + list.getAdapter().getItemCount()
                + " apps listed");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(settings.getWindow().getDecorView(), "settings.png");
        PreferenceGroup screen = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println("preference: " + preference.getTitle() + " | " + preference.getSummary());
        }
    }

    private static void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drew target/screens/" + name);
    }
}
