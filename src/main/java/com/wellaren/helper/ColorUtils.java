package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    public enum ThemeType {
        DARK, LIGHT
    }

    /**
     * White or black, whichever reads better on the given colour: black on light colours, white
     * on dark ones, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
