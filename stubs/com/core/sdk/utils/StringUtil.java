// Stand-in for the com.core.sdk framework (not served by any registry): null-safe string helpers.
package com.core.sdk.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;

public class StringUtil {

    /**
     * null, "" and text of only blanks count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Lower case without locale surprises; null gives "".
     */
    public static String toLowerCase(String str) {
        if (str == null) {
            return "";
        }
        return str.toLowerCase(java.util.Locale.ENGLISH);
    }

    /**
     * Removes every CR and LF and trims the rest; null gives "".
     */
    public static String replaceTrim_R_N(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\r", "").replace("\n", "").trim();
    }

    /**
     * URL-decodes (UTF-8) text that the server sends encoded; on failure the text is returned as
     * it is. null gives "".
     */
    public static String decode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * The last path segment of a URL or path, without query or fragment:
     * "http://h/a/b.apk?x=1" gives "b.apk".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url.trim();
        int end = name.length();
        int q = name.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = name.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        name = name.substring(0, end);
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isValidJsonStr(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(str);
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }
}
