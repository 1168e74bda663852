/*
 * Mutable pair of a boolean flag, false by default, and a text that stays null until setText is
 * called.
 */
package com.pelverix.holder;

public class FlagTextState {

    private boolean flag = false;
    private String text;

    public FlagTextState() {
    }

    public FlagTextState(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
