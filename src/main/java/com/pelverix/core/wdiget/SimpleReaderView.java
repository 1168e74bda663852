package com.pelverix.core.wdiget;

/**
 * The reader's page view. Its pages are named by where they stand from the page shown.
 */
public class SimpleReaderView {

    /**
     * A page before the shown one, the shown one, or the one after it.
     */
    public enum PageIndex {
        PREVIOUS, CURRENT, NEXT
    }
}
