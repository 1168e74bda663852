package com.pelverix.util;

import com.pelverix.model.FontTheme;

import theme.ThemeManager;

/**
 * The background and text colours of the current theme, for web pages shown inside the app.
 * Night mode uses the reader's night colours, day mode the default reader theme.
 */
public class ThemeColorUtil {

    private static final int NIGHT_BG_COLOR = 0xFF191919;

    private static final int NIGHT_TEXT_COLOR = 0xFF7F7F7F;

    private static boolean isNight() {
        return "night".equals(ThemeManager.getInstance().getThemeName());
    }

    public static int getBackgroundColor() {
        if (isNight()) {
            return NIGHT_BG_COLOR;
        }
        FontTheme theme = ThemeManager.getFontTheme(null);
        return theme.getBgColor();
    }

    public static int getTextColor() {
        if (isNight()) {
            return NIGHT_TEXT_COLOR;
        }
        FontTheme theme = ThemeManager.getFontTheme(null);
        return theme.getTextColor();
    }
}
