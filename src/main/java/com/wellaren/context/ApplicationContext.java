/*
 * Builds the app-wide objects once, at process start, and exposes them as public fields that
 * screens reach by casting getApplicationContext(). The repository comes first because the theme
 * manager and the forum manager take it or its theme.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.data.DataRepository;
import com.wellaren.helper.DownloadHelper;
import com.wellaren.helper.MediaManager;
import com.wellaren.helper.NotificationHelper;
import com.wellaren.helper.ThemeManager;
import com.wellaren.service.ForumManager;

/**
 * The Application: creates and holds what the screens share.
 */
public final class ApplicationContext extends Application {
    public DataRepository dataRepository;
    public ThemeManager themeManager;
    public Settings settings;
    public Preferences preferences;
    public ForumManager forumManager;
    public DownloadHelper downloadHelper;
    public NotificationHelper notificationHelper;
    public MediaManager mediaManager;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Throws IllegalStateException when the app data cannot be read or parsed, which stops the
        // app from starting.
        dataRepository = new DataRepository(this);
        themeManager = new ThemeManager(dataRepository.getTheme());
        settings = new Settings(this);
        preferences = new Preferences(this);
        forumManager = new ForumManager(dataRepository);
        downloadHelper = new DownloadHelper(this);
        notificationHelper = new NotificationHelper(this);
        mediaManager = new MediaManager();
        // The WebView's default user agent string for this device.
        userAgent = WebSettings.getDefaultUserAgent(this);
    }
}
