package com.pelverix.model;

/**
 * Online configuration: how many chapters to pre-cache on Wi-Fi and on mobile data, how long a
 * book's chapter list counts as fresh, which category cells carry a "hot" flag (comma-separated
 * cell positions per channel), the web-search switch, the switch that lets a tap on a
 * commenter's avatar open their home page, the switch that uploads reading time right after it
 * is saved, and the CDN host prefix.
 */
public class UmengAllConfig {

    private long bookCacheTime;

    private int chapterCacheByWifi;

    private int chapterCacheBy3g;

    private String manHotFlag = "";

    private String womanHotFlag = "";

    private String publishHotFlag = "";

    private int openDiskGuaHao;

    private int openPersonHomePage;

    private int sendReadLogAtOnce;

    private String cdnPre;

    public long getBookCacheTime() {
        return bookCacheTime;
    }

    public int getChapterCacheByWifi() {
        return chapterCacheByWifi;
    }

    public int getChapterCacheBy3g() {
        return chapterCacheBy3g;
    }

    public String getManHotFlag() {
        return manHotFlag;
    }

    public String getWomanHotFlag() {
        return womanHotFlag;
    }

    public String getPublishHotFlag() {
        return publishHotFlag;
    }

    public int getOpenDiskGuaHao() {
        return openDiskGuaHao;
    }

    public int getOpenPersonHomePage() {
        return openPersonHomePage;
    }

    public int getSendReadLogAtOnce() {
        return sendReadLogAtOnce;
    }

    public String getCdnPre() {
        return cdnPre;
    }
}
