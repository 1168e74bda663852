package com.pelverix.holder;

/**
 * State of a row in the chapter list: whether it is the chapter being read, and whether a divider
 * is drawn under it.
 */
public class ChapterReadState {

    private final boolean current;

    private final boolean showDivider;

    public ChapterReadState(boolean current, boolean showDivider) {
        this.current = current;
        this.showDivider = showDivider;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isShowDivider() {
        return showDivider;
    }
}
