package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings.
 */
public final class Settings {
    private static final String DOWNLOAD_WIFI_ONLY = "download_wifi_only";
    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Whether downloads wait for Wi-Fi; off when never set. */
    public boolean isDownloadWifiOnly() {
        return preferences.getBoolean(DOWNLOAD_WIFI_ONLY, false);
    }
}
