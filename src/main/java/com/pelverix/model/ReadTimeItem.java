package com.pelverix.model;

/**
 * One reading session waiting to be uploaded: its length in seconds and the running total of
 * reading time it brings the day to.
 */
public class ReadTimeItem {

    private int readTime;

    private int tmpTotalTime;

    private ReadTimeItem() {
    }

    public ReadTimeItem(int readTime, int tmpTotalTime) {
        this.readTime = readTime;
        this.tmpTotalTime = tmpTotalTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public int getTmpTotalTime() {
        return tmpTotalTime;
    }
}
