package com.pelverix.model;

/**
 * The prize drawn for 7 days signed in (read with Gson).
 */
public class PunchPrize {

    private String prizeName;

    public String getPrizeName() {
        return prizeName;
    }
}
