package com.pelverix.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelverix.widget.ExpandableSpanTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Coloured text for comment rows and tips: a "reply to @nick" prefix, coloured words, and the
 * relative time of a post.
 */
public class ColorSpanUtil {

    private static final int NICK_COLOR_DAY = 0xff529bff;
    private static final int NICK_COLOR_NIGHT = 0xff2f5a94;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private boolean nightMode = false;

    /** Night mode uses a darker colour for the replied-to nick. */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Shows text in the view. With a nick (a reply to someone), the text is prefixed with
     * "回复@nick：" and the nick is coloured. A null text shows as empty.
     */
    public void setSpanText(String text, String uid, String nick, ExpandableSpanTextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (nick != null && nick.trim().length() > 0) {
            builder.append("回复");
            int start = builder.length();
            builder.append("@").append(nick);
            builder.setSpan(new ForegroundColorSpan(nightMode ? NICK_COLOR_NIGHT : NICK_COLOR_DAY),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("：");
        }
        builder.append(text == null ? "" : text);
        view.setText(builder);
    }

    /** The text with every occurrence of each word in the given colour. */
    public static CharSequence colorWords(String text, String[] words, int color) {
        SpannableString span = new SpannableString(text);
        if (words == null) {
            return span;
        }
        for (String word : words) {
            if (word == null || word.length() == 0) {
                continue;
            }
            int index = text.indexOf(word);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(word, index + word.length());
            }
        }
        return span;
    }

    /**
     * Shows how long ago a time was: "刚刚" under a minute, then minutes, hours and days (up to
     * 30 days), else the date.
     */
    public static void setTimeText(long millis, TextView view) {
        long diff = System.currentTimeMillis() - millis;
        String text;
        if (diff < MINUTE) {
            text = "刚刚";
        } else if (diff < HOUR) {
            text = (diff / MINUTE) + "分钟前";
        } else if (diff < DAY) {
            text = (diff / HOUR) + "小时前";
        } else if (diff < 30 * DAY) {
            text = (diff / DAY) + "天前";
        } else {
            text = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
        }
        view.setText(text);
    }
}
