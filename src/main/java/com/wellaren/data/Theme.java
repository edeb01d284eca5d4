package com.wellaren.data;

/**
 * The app data's theme. PrimaryBgColor "DARK" picks the dark layouts; ActionBarBgColor is a
 * colour such as "#RRGGBB".
 */
public final class Theme {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
