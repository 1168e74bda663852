/*
 * Saves and loads a book's highlight and note records in page_info_position_record, each
 * identified by its rid. saveOrUpdate gives a record without a rid a random UUID and then writes
 * it by replace, so saving the same object twice updates one row. exists checks for that rid, and
 * findByBookId maps the rows back into records.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Highlights and notes, in the table "page_info_position_record", keyed by the record id (rid).
 */
public class PageInfoPositionRecordDao {

    @Inject
    DbHelper dbHelper;

    /** Whether a record with this record's id is stored. */
    public boolean exists(PageInfoPositionRecord record) {
        // A record without a rid has never gone through saveOrUpdate, so this answers false
        // without a query.
        return record.getRid() != null && DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                "page_info_position_record", "rid=?", new String[]{record.getRid()}) > 0;
    }

    /** Stores the record, replacing the row of the same id; a record without an id is given a new one. */
    public void saveOrUpdate(PageInfoPositionRecord record) {
        // The new id is set on the caller's object, so a later save of that object replaces this
        // row instead of adding another.
        if (record.getRid() == null) {
            record.setRid(UUID.randomUUID().toString());
        }
        ContentValues v = new ContentValues();
        v.put("rid", record.getRid());
        v.put("book_id", record.getBookId());
        v.put("chapter_index", record.getChapterIndex());
        v.put("start_showable_index", record.getStartShowableIndex());
        v.put("start_index_of_showable", record.getStartIndexOfShowable());
        v.put("end_showable_index", record.getEndShowableIndex());
        v.put("end_index_of_showable", record.getEndIndexOfShowable());
        v.put("page_start_showable_index", record.getPageStartShowableIndex());
        v.put("page_start_index_of_showable", record.getPageStartIndexOfShowable());
        v.put("action_type", record.getActionType());
        v.put("original_text", record.getOriginalText());
        v.put("remarks_text", record.getRemarksText());
        v.put("op_state", record.getOpState());
        v.put("create_time", record.getCreateTime());
        v.put("last_modify_time", record.getLastModifyTime());
        // CONFLICT_REPLACE deletes the row with the same rid and inserts this one, so every column
        // is rewritten from the record, create_time included.
        dbHelper.getWritableDatabase().insertWithOnConflict("page_info_position_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The book's highlights and notes, deleted ones (action type -1) left out, oldest first. */
    public List<PageInfoPositionRecord> findByBookId(String bookId) {
        // Positions in this projection are what the loop reads by index: 1 to 7 go to the
        // constructor, so chapter_index sits after the four end and start indexes to match its
        // argument order.
        Cursor c = dbHelper.getReadableDatabase().query("page_info_position_record",
                new String[]{"rid", "start_showable_index", "start_index_of_showable", "end_showable_index",
                        "end_index_of_showable", "chapter_index", "page_start_showable_index", "page_start_index_of_showable",
                        "action_type", "original_text", "remarks_text", "op_state", "create_time", "last_modify_time"},
                "book_id=? AND action_type<>-1", new String[]{bookId}, null, null, "create_time");
        List<PageInfoPositionRecord> records = new ArrayList<PageInfoPositionRecord>();
        try {
            while (c.moveToNext()) {
                // The constructor takes start showable, start index, end showable, end index,
                // chapter, page start showable and page start index, in that order, which is
                // cursor columns 1 to 7.
                PageInfoPositionRecord r = new PageInfoPositionRecord(c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                        c.getInt(5), c.getInt(6), c.getInt(7));
                r.setRid(c.getString(0));
                // book_id is not in the projection, and the argument is used because the where
                // clause matched it.
                r.setBookId(bookId);
                r.setActionType(c.getInt(8));
                r.setOriginalText(c.getString(9));
                r.setRemarksText(c.getString(10));
                r.setOpState(c.getInt(11));
                // The times are read with getLong because an int would overflow for
                // millisecond-sized values.
                r.setCreateTime(c.getLong(12));
                r.setLastModifyTime(c.getLong(13));
                records.add(r);
            }
        } finally {
            c.close();
        }
        return records;
    }
}
