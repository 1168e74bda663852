package com.pelverix.fragment;

import com.pelverix.R;
import com.pelverix.base.SuperFragment;
import com.pelverix.util.AnalyticsUtil;

/**
 * The store page of the main screen.
 */
public class BookHotFragment extends SuperFragment {

    @Override
    protected int getContentView() {
        return R.layout.fg_hot;
    }

    /** Counts a tap on a book of a store section: the section's title is the event, the book's title its label. */
    public static void trackBookClick(String fromTitle, String bookTitle) {
        AnalyticsUtil.onEvent(fromTitle, bookTitle);
    }
}
