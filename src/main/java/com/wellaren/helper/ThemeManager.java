package com.wellaren.helper;

import com.wellaren.data.Theme;

/**
 * Holds the app data's theme.
 */
public final class ThemeManager {
    public final Theme theme;

    public ThemeManager(Theme theme) {
        this.theme = theme;
    }

    /** DARK when PrimaryBgColor is exactly "DARK", the rule the screens use for their layouts. */
    public ColorUtils.ThemeType getThemeType() {
        return theme.PrimaryBgColor.equals("DARK") ? ColorUtils.ThemeType.DARK : ColorUtils.ThemeType.LIGHT;
    }
}
