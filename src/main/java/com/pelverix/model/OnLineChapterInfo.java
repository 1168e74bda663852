package com.pelverix.model;

/**
 * One chapter of an online book as the chapter list sends it: id, title, price in gold, type
 * (1 = VIP chapter) and position in the book. The list is cached on disk with the book id added.
 */
public class OnLineChapterInfo {

    private String id;

    private String name;

    private int coin;

    private int type;

    private int order;

    private String bookId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoin() {
        return coin;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
