/* Stand-in for the image library's Uri helper. */
package com.facebook.common.util;

import android.net.Uri;

public class UriUtil {
    /** A res: Uri for a drawable resource id. */
    public static Uri getUriForResourceId(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
