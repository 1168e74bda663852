/*
 * Describes one shelf folder as an adapter entity with an int id, a name, a string tag id and a
 * book count, all set and read without checks.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A folder on the bookshelf that holds books.
 */
public class BookGroup implements AdapterEntity {

    private int groupId;
    private String groupName;
    private String tagId;
    /**
     * Stored as set; nothing here recounts the books, so callers must keep it current.
     */
    private int bookCount;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
