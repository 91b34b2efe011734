/*
 * Reads two stored settings when the process starts and applies them, and builds the image-loading
 * component on request. onCreate opens the package's default-named preferences file, passes the
 * crash-reporting flag to CrashReporting and maps the stored theme name to an AppCompat night
 * mode. buildAppComponent fills lists of components by kind, freezes them into an ImageComponents
 * registry and hands that registry to a ProviderBuilder, whose build() result is returned.
 */
package com.github.dalvivia.applist;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatDelegate;

import unnamed.AppImageLoader;
import unnamed.CollectionUtils;
import unnamed.ContextHolder;
import unnamed.CrashReporting;
import unnamed.ImageComponents;
import unnamed.ImageData;
import unnamed.ImageDecoderFactory;
import unnamed.ImageFetcherFactory;
import unnamed.ProviderBuilder;
import unnamed.ThemeMode;
import unnamed.ThemeModes;
import unnamed.TypedComponent;

public class AppListApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // The package name plus "_preferences" is the file androidx preferences use by default, so
        // these keys are the ones the settings screen edits.
        SharedPreferences prefs = getSharedPreferences(
            getPackageName() + "_preferences", MODE_PRIVATE);
        // A missing key counts as enabled.
        boolean crashReportingEnabled = prefs.getBoolean("crash_reporting_enabled", true);
        CrashReporting.getInstance().setCollectionEnabled(crashReportingEnabled);
        if (!crashReportingEnabled) {
            // With collection off, the unsentReports result is completed with false here rather
            // than left pending.
            CrashReporting.getInstance().core.controller.unsentReports.trySetResult(Boolean.FALSE);
        }

        String themeModeName = prefs.getString("theme_mode", null);
        ThemeMode themeMode = ThemeMode.SYSTEM;

        if (themeModeName != null) {
            try {
                // valueOf needs the exact constant name; a stored "foo" throws, and the theme
                // stays SYSTEM.
                themeMode = ThemeMode.valueOf(themeModeName);
            } catch (IllegalArgumentException e) {
                // Unknown stored value: keep the system default
            }
        }

        AppCompatDelegate.setDefaultNightMode(ThemeModes.toNightMode(themeMode));
    }

    public final AppImageLoader buildAppComponent() {
        ProviderBuilder componentBuilder = new ProviderBuilder(this);

        // Only the fetchers and decoders get entries below; the other three lists stay empty but
        // are still passed to the registry.
        ArrayList composers = new ArrayList<>();
        ArrayList interceptors = new ArrayList<>();
        ArrayList fetchers = new ArrayList<>();
        ArrayList decoders = new ArrayList<>();
        ArrayList mappers = new ArrayList<>();

        // Build ImageLoader components
        ImageDecoderFactory decoderFactory = new ImageDecoderFactory(new ContextHolder(this));
        decoders.add(new TypedComponent(decoderFactory, ImageData.class));

        ImageFetcherFactory fetcherFactory = new ImageFetcherFactory((byte) 1);
        fetchers.add(new TypedComponent(fetcherFactory, ImageData.class));

        // Collect the lists into the component registry
        ImageComponents components = new ImageComponents(
            CollectionUtils.toImmutableList(composers),
            CollectionUtils.toImmutableList(interceptors),
            CollectionUtils.toImmutableList(fetchers),
            CollectionUtils.toImmutableList(decoders),
            CollectionUtils.toImmutableList(mappers)
        );
        componentBuilder.components = components;

        return componentBuilder.build();
    }
}
