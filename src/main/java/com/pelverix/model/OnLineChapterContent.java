package com.pelverix.model;

/**
 * The text of one online chapter. selfUsedCoin and selfUserId are filled in on the client when
 * the chapter was bought on the way: the gold spent and the buyer.
 */
public class OnLineChapterContent {

    private String id;

    private String content;

    private int selfUsedCoin;

    private String selfUserId;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSelfUsedCoin() {
        return selfUsedCoin;
    }

    public void setSelfUsedCoin(int selfUsedCoin) {
        this.selfUsedCoin = selfUsedCoin;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }
}
