/*
 * Creates and opens the app's single SQLite database through SQLiteOpenHelper, and the DAOs in
 * this package get it by injection and call getReadableDatabase or getWritableDatabase for each
 * operation. onCreate builds all nine tables in one pass when the file is first created. flush
 * checkpoints the log and closes the connection so the file can be copied whole.
 */
package com.pelverix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, the file "ireader.db" (the file DatabaseBackupTask copies). It holds the
 * books, the shelf groups, read records, the reader style, notes and highlights, purchases and users.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ireader.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and onCreate runs only
     * for a new file, so a table changed here reaches existing installs only if this number is
     * raised and onUpgrade alters it.
     */
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        // The application context is passed, so the helper keeps no reference to the caller's
        // context, such as an Activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // book_id is the primary key, so a second row with the same id conflicts. CategoryDao
        // treats group_id 0 as the shelf itself, which has no book_group row.
        db.execSQL("CREATE TABLE book ("
                + "book_id TEXT PRIMARY KEY, book_title TEXT, book_author TEXT, book_desc TEXT, book_intre TEXT,"
                + " book_cover_url TEXT, book_url TEXT, book_format TEXT, category_name TEXT, tags TEXT, book_tag TEXT,"
                + " book_score REAL, book_average_rating INTEGER, book_size INTEGER, book_from INTEGER, writestatus INTEGER,"
                + " vip INTEGER, free INTEGER, need_buy_all INTEGER, discount_gold_num INTEGER, old_book_file_name TEXT,"
                + " group_id INTEGER, primary_category TEXT, download_status INTEGER, download_time INTEGER,"
                + " last_update_chapter_order INTEGER, last_update_time_for_online TEXT, last_reading_chapter TEXT,"
                + " last_read_time INTEGER, last_loaded_time INTEGER, book_key2 TEXT, bk3 TEXT)");
        // AUTOINCREMENT ids are not reused after deletes, and CategoryDao.addGroup takes the new
        // id from the value insert returns.
        db.execSQL("CREATE TABLE book_group ("
                + "group_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, tag_id TEXT)");
        db.execSQL("CREATE TABLE book_extra_info ("
                + "book_id TEXT PRIMARY KEY, free_count INTEGER)");
        // The composite key makes each book and user pair unique, and BuyRecordDao relies on this
        // with CONFLICT_IGNORE to record a purchase once.
        db.execSQL("CREATE TABLE book_buy_record ("
                + "book_id TEXT NOT NULL, user_id TEXT NOT NULL, PRIMARY KEY (book_id, user_id))");
        // Unlike book_buy_record, this table has no unique key besides id, so every purchase adds
        // a row.
        db.execSQL("CREATE TABLE buy_record ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, product_id TEXT, gold_num INTEGER, title TEXT)");
        db.execSQL("CREATE TABLE user ("
                + "user_id TEXT PRIMARY KEY, nick_name TEXT, android_gold_num REAL, coupon INTEGER, platform TEXT,"
                + " lgaxy TEXT, extra2 TEXT, is_login TEXT)");
        // The key is book_id alone, so there is one position per book whatever the user_id, and a
        // save for another user replaces it.
        db.execSQL("CREATE TABLE read_record ("
                + "book_id TEXT PRIMARY KEY, user_id TEXT, chapter_index INTEGER, start_showable_index INTEGER,"
                + " start_index_of_showable INTEGER, read_percent REAL, date_string TEXT)");
        // ReaderStyleDao reads and writes only the row with id 1.
        db.execSQL("CREATE TABLE reader_style ("
                + "id INTEGER PRIMARY KEY, theme_key TEXT, padding_top INTEGER, padding_bottom INTEGER,"
                + " padding_left INTEGER, padding_right INTEGER, font_size INTEGER, line_spacing REAL, font_style TEXT,"
                + " bold INTEGER, simplified INTEGER)");
        // rid is text because PageInfoPositionRecordDao fills it with UUID strings.
        db.execSQL("CREATE TABLE page_info_position_record ("
                + "rid TEXT PRIMARY KEY, book_id TEXT, chapter_index INTEGER, start_showable_index INTEGER, start_index_of_showable INTEGER,"
                + " end_showable_index INTEGER, end_index_of_showable INTEGER, page_start_showable_index INTEGER,"
                + " page_start_index_of_showable INTEGER, action_type INTEGER, original_text TEXT, remarks_text TEXT,"
                + " op_state INTEGER, create_time INTEGER, last_modify_time INTEGER)");
    }

    /**
     * There is only the first version of the schema so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes every committed change into the database file itself (out of a write-ahead log, if one
     * is in use) and closes this helper's connection, so that a copy of the file holds all data.
     */
    public void flush() {
        Cursor c = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        try {
            c.moveToFirst();
        } finally {
            c.close();
        }
        // This closes the helper's open database, and a later getReadableDatabase or
        // getWritableDatabase call opens it again.
        close();
    }
}
