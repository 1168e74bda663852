package com.pelverix.enums;

/**
 * Sort order of a book's comment list, one per tab of the book-club screen.
 */
public enum CommentOrderType implements OrderType {
    /** newest first (tab 0) */
    latest,
    /** most liked first (tab 1) */
    hot;

    /**
     * The order shown on tab {@code index}; an unknown tab (e.g. -1) shows the newest first.
     */
    public static CommentOrderType fromIndex(int index) {
        CommentOrderType[] all = values();
        if (index < 0 || index >= all.length) {
            return latest;
        }
        return all[index];
    }
}
