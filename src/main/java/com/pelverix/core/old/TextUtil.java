package com.pelverix.core.old;

import java.util.regex.Pattern;

/**
 * Turns chapter text into the form the page providers split: line breaks and paragraph tags become
 * PageProvider.PARAGRAPH_SEPARATOR, image tags PageProvider.IMAGE_SEPARATOR.
 */
public class TextUtil {

    private static final Pattern IMAGE_TAG = Pattern.compile("<img[^>]*>|<image[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final Pattern PARAGRAPH_TAG = Pattern.compile("<br\\s*/?>|</?p(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private static final Pattern OTHER_TAG = Pattern.compile("<[^>]*>");

    /**
     * Line breaks (CR LF, LF, CR and the UMD paragraph separator U+2029), br and p tags become the
     * paragraph marker, img and image tags the image marker; any other tag is dropped.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n').replace('\u2029', '\n');
        text = IMAGE_TAG.matcher(text).replaceAll(PageProvider.IMAGE_SEPARATOR);
        text = PARAGRAPH_TAG.matcher(text).replaceAll("\n");
        text = OTHER_TAG.matcher(text).replaceAll("");
        return text.replace("\n", PageProvider.PARAGRAPH_SEPARATOR);
    }
}
