package com.pelverix.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfo;

/**
 * Extra data per book (its free-chapter count), in the table "book_extra_info".
 */
public class BookExtraInfoDao {

    @Inject
    DbHelper dbHelper;

    /** Stores the info, replacing the row of the same book. */
    public void save(BookExtraInfo info) {
        ContentValues v = new ContentValues();
        v.put("book_id", info.getBookId());
        v.put("free_count", info.getFreeCount());
        dbHelper.getWritableDatabase().insertWithOnConflict("book_extra_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
