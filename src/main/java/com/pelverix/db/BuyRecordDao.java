package com.pelverix.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfoBuyRecord;

/**
 * Which user bought which whole book, in the table "book_buy_record".
 */
public class BuyRecordDao {

    @Inject
    DbHelper dbHelper;

    public boolean hasBookBought(String bookId, String userId) {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "book_buy_record",
                "book_id=? AND user_id=?", new String[]{bookId, userId}) > 0;
    }

    /** Records the purchase; a purchase already recorded stays as it is. */
    public void insertExtraInfo(BookExtraInfoBuyRecord record) {
        ContentValues v = new ContentValues();
        v.put("book_id", record.getBookId());
        v.put("user_id", record.getUserId());
        dbHelper.getWritableDatabase().insertWithOnConflict("book_buy_record", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
