package com.pelverix.model;

/**
 * Analytics data of a hot page card (read with Gson): the title its clicks are reported under.
 */
public class HotStat {

    private String sendFromTitle;

    public String getSendFromTitle() {
        return sendFromTitle;
    }
}
