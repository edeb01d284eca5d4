/*
 * Logs any throwable at error level, with its stack trace, under one tag.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {
    private static final String TAG = "WellaRen";

    public static void log(Throwable ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
