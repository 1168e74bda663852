/*
 * Each setText call scans the text with one pattern and attaches a ClickableSpan to every match.
 * It then reports the original and the spanned text to the listener, if one is set. Taps need a
 * movement method, which is installed only when a span exists.
 */
package com.pelverix.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that makes each bracketed name in its text (《book》 or 【word】) a tappable span. A tap
 * hands the name, brackets included, to the listener.
 */
public class ExpandableSpanTextView extends TextView {

    /**
     * A match is one or more characters between 《 and 》, or between 【 and 】, that hold no bracket
     * of the same kind. So "《a《b》" yields only "《b》", and "《》" never matches.
     */
    private static final Pattern HIGHLIGHT = Pattern.compile("《[^《》]+》|【[^【】]+】");

    public interface OnHighlightTextListener {

        void onHighlightTextReady(String originalText, String newText);

        void onHighlightTextClick(String text);
    }

    private OnHighlightTextListener listener;

    public ExpandableSpanTextView(Context context) {
        super(context);
    }

    public ExpandableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHighlightTextListener(OnHighlightTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text bypasses span building and the listener callback.
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = HIGHLIGHT.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            // Each span keeps its own matched word, so a tap reports the word that was tapped.
            final String word = matcher.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onHighlightTextClick(word);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        if (found) {
            // ClickableSpan only receives touches through LinkMovementMethod.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        super.setText(builder, BufferType.SPANNABLE);
        if (listener != null) {
            // The spans add no characters, so newText has the same characters as originalText. A
            // listener set after setText hears nothing about earlier text.
            listener.onHighlightTextReady(text.toString(), builder.toString());
        }
    }
}
