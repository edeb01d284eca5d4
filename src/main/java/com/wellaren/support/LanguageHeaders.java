package com.wellaren.support;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;

import java.util.Locale;

public final class LanguageHeaders {

    /**
     * The Accept-Language value for the device's locales, most preferred first: the first without
     * a q-value, each next one 0.1 lower, down to 0.1.
     */
    public static String getAcceptLanguage(Context context) {
        LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
        StringBuilder header = new StringBuilder();
        for (int i = 0; i < locales.size(); i++) {
            if (i > 0) {
                header.append(String.format(Locale.US, ",%s;q=%.1f", locales.get(i).toLanguageTag(), Math.max(0.1, 1 - i / 10.0)));
            } else {
                header.append(locales.get(i).toLanguageTag());
            }
        }
        return header.toString();
    }
}
