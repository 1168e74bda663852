/*
 * Keeps one reading position per book in read_record. save writes by replace on book_id,
 * findByBookId rebuilds a ReadRecord from that row, and clear empties the table.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.core.ReadRecord;

/**
 * The reading position per book, in the table "read_record".
 */
public class ReadRecordDao {

    @Inject
    DbHelper dbHelper;

    /** The stored position in the book, or null. */
    public ReadRecord findByBookId(String bookId) {
        Cursor c = dbHelper.getReadableDatabase().query("read_record",
                new String[]{"user_id", "chapter_index", "start_showable_index", "start_index_of_showable", "read_percent", "date_string"},
                "book_id=?", new String[]{bookId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // book_id is not read from the cursor, and the argument is used because the where
            // clause matched it.
            ReadRecord record = ReadRecord.create(bookId);
            record.setUserId(c.getString(0));
            record.setChapterIndex(c.getInt(1));
            record.setStartShowableIndex(c.getInt(2));
            record.setStartIndexOfShowable(c.getInt(3));
            record.setReadPercent(c.getFloat(4));
            record.setDateString(c.getString(5));
            return record;
        } finally {
            c.close();
        }
    }

    /** Stores the position, replacing the one stored for the same book. */
    public void save(ReadRecord record) {
        ContentValues v = new ContentValues();
        v.put("book_id", record.getBookId());
        v.put("user_id", record.getUserId());
        v.put("chapter_index", record.getChapterIndex());
        v.put("start_showable_index", record.getStartShowableIndex());
        v.put("start_index_of_showable", record.getStartIndexOfShowable());
        v.put("read_percent", record.getReadPercent());
        v.put("date_string", record.getDateString());
        // CONFLICT_REPLACE swaps the whole row, so a position saved with another user_id
        // overwrites the earlier user's position for that book.
        dbHelper.getWritableDatabase().insertWithOnConflict("read_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes all reading positions. */
    public void clear() {
        // A null where clause deletes every row, for all books and all users.
        dbHelper.getWritableDatabase().delete("read_record", null, null);
    }
}
