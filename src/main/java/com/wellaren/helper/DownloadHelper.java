/*
 * Wraps the app's own external Downloads folder. prepareDownloadDirectory creates it, getFileName
 * derives a name from the response headers and URL, and getDownloadUri points at that name inside
 * the folder.
 */
package com.wellaren.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Names and places the files that the web screens download into the app's download folder.
 */
public final class DownloadHelper {
    private final Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    public void prepareDownloadDirectory() {
        // mkdirs also creates missing parents; its false result when the folder already exists is
        // ignored.
        getDownloadDirectory().mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        // Prefers the header's file name, falls back to the URL's last path segment, and takes an
        // extension from the MIME type.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDirectory(), fileName));
    }

    private File getDownloadDirectory() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
