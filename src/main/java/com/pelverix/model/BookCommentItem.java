package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

/**
 * A reader's comment on a book in the book club (read with Gson; the field names are the JSON
 * keys). rank is the number of likes, reply the number of replies, ranking the score the reader
 * gave (0..10, two per star); intro is the comment quoted in a reply, dateMills the time in
 * milliseconds.
 */
public class BookCommentItem {

    private String commentId;
    private UserItem user;
    private BookItem book;
    private int rank;
    private int reply;
    private float ranking;
    private String intro;
    private String content;
    private long dateMills;

    public String getCommentId() {
        return commentId;
    }

    public UserItem getUser() {
        return user;
    }

    public BookItem getBook() {
        return book;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public float getRanking() {
        return ranking;
    }

    public String getIntro() {
        return intro;
    }

    public String getContent() {
        return content;
    }

    public long getDateMills() {
        return dateMills;
    }
}
