/*
 * Holds the two mutable per-row flags a batch-buy row reads when bound: whether it is selected and
 * whether its discount label shows. Both start false, and the one-argument constructor sets only
 * the selected flag.
 */
package com.pelverix.holder;

public class BatchBuyState {

    private boolean selected = false;

    private boolean discountShown = false;

    public BatchBuyState() {

    }

    public BatchBuyState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDiscountShown() {
        return discountShown;
    }

    public void setDiscountShown(boolean discountShown) {
        this.discountShown = discountShown;
    }
}
