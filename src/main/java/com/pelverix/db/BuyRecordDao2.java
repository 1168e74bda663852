/*
 * Reads and writes the buy_record table through the injected DbHelper. Each insert adds a new row,
 * and both lookups go through one query helper that turns the matching rows into BuyRecord
 * objects, highest id first.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.pelverix.model.BuyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold purchases (books and other products) in the table "buy_record", one row per purchase.
 */
public class BuyRecordDao2 {

    @Inject
    DbHelper dbHelper;

    /**
     * The order matters: query reads the cursor by position, so index 0 must be user_id through
     * index 3 title, the same order the BuyRecord constructor takes.
     */
    private static final String[] COLUMNS = {"user_id", "product_id", "gold_num", "title"};

    /** The user's purchase of this product, or null. */
    public BuyRecord findBuyRecord(String userId, String productId) {
        List<BuyRecord> records = query("user_id=? AND product_id=?", new String[]{userId, productId});
        // The table has no unique key on user and product, so when several rows match, this
        // returns the one with the highest id, the latest insert.
        return records.isEmpty() ? null : records.get(0);
    }

    /** The user's purchases, the newest first. */
    public List<BuyRecord> getBuyRecords(String userId) {
        return query("user_id=?", new String[]{userId});
    }

    public void insertBuyRecord(BuyRecord record) {
        ContentValues v = new ContentValues();
        v.put("user_id", record.getUserId());
        v.put("product_id", record.getProductId());
        v.put("gold_num", record.getGoldNum());
        v.put("title", record.getTitle());
        // insertOrThrow raises an SQLException when the row cannot be written instead of returning
        // -1, and the id column is filled in by AUTOINCREMENT.
        dbHelper.getWritableDatabase().insertOrThrow("buy_record", null, v);
    }

    private List<BuyRecord> query(String where, String[] args) {
        List<BuyRecord> records = new ArrayList<BuyRecord>();
        // Sorting on the autoincrement id in descending order puts the latest insert first.
        Cursor c = dbHelper.getReadableDatabase().query("buy_record", COLUMNS, where, args, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                records.add(new BuyRecord(c.getString(0), c.getString(1), c.getInt(2), c.getString(3)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }
        return records;
    }
}
