package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf groups (folders) in the table "book_group". The shelf itself is group 0 and has no row.
 */
public class CategoryDao {

    @Inject
    DbHelper dbHelper;

    /** The groups keyed by their id as a string, in the order they were made. */
    public Map<String, BookGroup> getGroupMap() {
        Map<String, BookGroup> map = new LinkedHashMap<String, BookGroup>();
        Cursor c = dbHelper.getReadableDatabase().query("book_group", new String[]{"group_id", "group_name", "tag_id"},
                null, null, null, null, "group_id");
        try {
            while (c.moveToNext()) {
                BookGroup group = new BookGroup();
                group.setGroupId(c.getInt(0));
                group.setGroupName(c.getString(1));
                group.setTagId(c.getString(2));
                map.put(String.valueOf(group.getGroupId()), group);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** The group with this name and tag id, or null. */
    public BookGroup getGroup(String groupName, String tagId) {
        Cursor c = dbHelper.getReadableDatabase().query("book_group", new String[]{"group_id", "group_name", "tag_id"},
                "group_name=? AND tag_id=?", new String[]{groupName, tagId}, null, null, "group_id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            BookGroup group = new BookGroup();
            group.setGroupId(c.getInt(0));
            group.setGroupName(c.getString(1));
            group.setTagId(c.getString(2));
            return group;
        } finally {
            c.close();
        }
    }

    /** Stores a new group and gives it its new id; false (id unchanged) when it could not be written. */
    public boolean addGroup(BookGroup group) {
        ContentValues v = new ContentValues();
        v.put("group_name", group.getGroupName());
        v.put("tag_id", group.getTagId());
        long id = dbHelper.getWritableDatabase().insert("book_group", null, v);
        if (id == -1) {
            return false;
        }
        group.setGroupId((int) id);
        return true;
    }

    public List<Integer> getGroupIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = dbHelper.getReadableDatabase().query("book_group", new String[]{"group_id"}, null, null, null, null, "group_id");
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
