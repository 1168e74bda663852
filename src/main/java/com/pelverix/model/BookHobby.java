package com.pelverix.model;

/**
 * A reader group the user can prefer: 1 男频, 2 女频, 22 出版, 3 免费.
 */
public class BookHobby {

    private int id;
    private String name;

    /** A hobby by id, named after the known groups (null name for another id). */
    public BookHobby(int id) {
        this(id, nameOf(id));
    }

    public BookHobby(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    private static String nameOf(int id) {
        switch (id) {
            case 1:
                return "男频";
            case 2:
                return "女频";
            case 22:
                return "出版";
            case 3:
                return "免费";
            default:
                return null;
        }
    }
}
