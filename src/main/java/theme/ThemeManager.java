package theme;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontTheme;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's theme ("day" or "night", saved in the preferences) and the reader's day themes
 * (text and background colours) by theme key.
 */
public class ThemeManager {

    public static final String THEME_DAY = "day";

    private static final String PREFS_NAME = "theme";

    private static final String KEY_THEME_NAME = "theme_name";

    private static final String DEFAULT_THEME_KEY = "default";

    /** The reader's built-in day themes: key, text colour, background colour. */
    private static final Object[][] FONT_THEMES = {
            {DEFAULT_THEME_KEY, 0xFF333333, 0xFFF5F1E8},
            {"white", 0xFF222222, 0xFFFFFFFF},
            {"yellow", 0xFF3B3226, 0xFFE9DCB8},
            {"green", 0xFF2B3A2C, 0xFFCCE8CF},
            {"blue", 0xFF263442, 0xFFD6E4EF},
            {"pink", 0xFF45303A, 0xFFF3DDE4},
    };

    private static ThemeManager instance;

    private static Map<String, FontTheme> fontThemes;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /** The current app theme's name: "night" in night mode, "day" otherwise. */
    public String getThemeName() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_THEME_NAME, THEME_DAY);
    }

    /** The key of the day theme after the given one, the first after the last (and after an unknown key). */
    public static String getNextFontThemeKey(String themeKey) {
        for (int i = 0; i < FONT_THEMES.length - 1; i++) {
            if (FONT_THEMES[i][0].equals(themeKey)) {
                return (String) FONT_THEMES[i + 1][0];
            }
        }
        return DEFAULT_THEME_KEY;
    }

    /** The day theme for a key; an unknown or null key gives the default theme, never null. */
    public static synchronized FontTheme getFontTheme(String themeKey) {
        if (fontThemes == null) {
            fontThemes = new HashMap<String, FontTheme>();
            for (Object[] t : FONT_THEMES) {
                String json = "{\"textColor\":" + t[1] + ",\"bgColor\":" + t[2] + "}";
                fontThemes.put((String) t[0], GsonUtil.getGson().fromJson(json, FontTheme.class));
            }
        }
        FontTheme theme = themeKey == null ? null : fontThemes.get(themeKey);
        return theme != null ? theme : fontThemes.get(DEFAULT_THEME_KEY);
    }
}
