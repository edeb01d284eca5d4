package com.wellaren.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeHelper {

    /** The MIME type of the URL's file extension, or null when it has none or none is known. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
