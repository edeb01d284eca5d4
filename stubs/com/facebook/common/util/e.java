/* Stand-in for the image library's Uri helper (a shrunk build names it e). */
package com.facebook.common.util;

import android.net.Uri;

public class e {
    /** A res: Uri for a drawable resource id. */
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
