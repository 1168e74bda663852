/*
 * Mutable holder for one boolean flag, false unless set by constructor or setter.
 */
package com.pelverix.holder;

public class FlagState {

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    private boolean flag;

    public FlagState(boolean flag) {
        this.flag = flag;
    }

    public FlagState() {
    }
}
