package com.pelverix.enums;

/**
 * Sort order of the post list, one per tab of the book-club screen.
 */
public enum PostOrderType implements OrderType {
    /** newest first (tab 0) */
    latest,
    /** most replied first (tab 1) */
    hot;

    /**
     * The order shown on tab {@code index}; an unknown tab (e.g. -1) shows the newest first.
     */
    public static PostOrderType fromIndex(int index) {
        PostOrderType[] all = values();
        if (index < 0 || index >= all.length) {
            return latest;
        }
        return all[index];
    }
}
