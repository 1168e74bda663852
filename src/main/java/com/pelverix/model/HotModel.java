package com.pelverix.model;

/**
 * A card of the hot (store front) page (read with Gson).
 */
public class HotModel {

    private HotStat stat;

    public HotStat getStat() {
        return stat;
    }
}
