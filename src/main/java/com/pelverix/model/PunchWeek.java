package com.pelverix.model;

import java.util.List;

/**
 * The user's sign-in record (read with Gson): the days signed in (yyyy-MM-dd) and whether today is one.
 */
public class PunchWeek {

    private List<String> signDays;

    private boolean todaySigned;

    /** Gold one missed day costs to make up now. */
    private int repairPrice;

    public List<String> getSignDays() {
        return signDays;
    }

    public boolean isTodaySigned() {
        return todaySigned;
    }

    public int getRepairPrice() {
        return repairPrice;
    }
}
