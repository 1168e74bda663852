package com.pelverix.model;

import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;

import java.io.Serializable;
import java.util.List;

/**
 * A payment method offered on the recharge page, with the recharge levels it can pay for.
 */
public class PayType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PAY_TYPE type;

    private List<RecItem> levels;

    public PayType(PAY_TYPE type) {
        this.type = type;
    }

    public PAY_TYPE getType() {
        return type;
    }

    public List<RecItem> getLevels() {
        return levels;
    }

    public void setLevels(List<RecItem> levels) {
        this.levels = levels;
    }
}
