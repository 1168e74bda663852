/*
 * Maps Book objects to and from the book table through DbHelper's SQLite database. toValues and
 * readBook are the two column mappings used by every full write and full read. queryBooks gives
 * list queries a single order: most recently read first, then newest download. Methods that take
 * id lists build one ? per id, so the ids are bound as arguments. Every cursor is closed in
 * finally, even when reading a row throws.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The books in the table "book", one row per book id. A book is on the shelf unless its primary
 * category is "0" (then it is only kept, e.g. while it is read online).
 */
public class BookDao {

    /**
     * Injected by Guice. Every method uses it, so it must be set before any call.
     */
    @Inject
    DbHelper dbHelper;

    /**
     * The id of a stored book, for the folder scan.
     */
    public static class BookRecord {

        private String bookId;

        BookRecord(String bookId) {
            this.bookId = bookId;
        }

        public String getBookId() {
            return bookId;
        }
    }

    /** The stored book with this id, or null. */
    public Book getBook(String bookId) {
        // Selects all columns because readBook reads each one by name. If there is no row,
        // moveToFirst is false and the result is null.
        Cursor c = dbHelper.getReadableDatabase().query("book", null, "book_id=?", new String[]{bookId}, null, null, null);
        try {
            return c.moveToFirst() ? readBook(c) : null;
        } finally {
            c.close();
        }
    }

    public boolean isBookExists(String bookId) {
        // Counts the matching rows instead of loading a book.
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "book", "book_id=?", new String[]{bookId}) > 0;
    }

    /**
     * Stores the book, replacing the whole row of a book with the same id. True when it was written.
     */
    public boolean saveBook(Book book) {
        // On a conflict the old row is deleted and a new one inserted, so any column that toValues
        // does not set loses its old value. insertWithOnConflict returns -1 on failure.
        return dbHelper.getWritableDatabase().insertWithOnConflict("book", null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Adds a book that is not stored yet; false (and nothing written) when its id is already stored.
     * A book without a download time gets the current time as the time it was added.
     */
    public boolean insertBook(Book book) {
        // The time is stamped before the write, so the passed Book keeps it even when the insert
        // is then ignored.
        if (book.getDownloadTime() <= 0) {
            book.setDownloadTime(System.currentTimeMillis());
        }
        // CONFLICT_IGNORE returns -1 when a conflicting row exists, so false covers both an id
        // that is already stored and a failed write.
        return dbHelper.getWritableDatabase().insertWithOnConflict("book", null, toValues(book), SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public List<Book> getAllBooks() {
        return queryBooks(null, null);
    }

    /**
     * The shelf books of a group, the most recently read first. Group 0 is the shelf itself: it
     * holds the books that are in none of groupIds (the existing groups).
     */
    public List<Book> getBooksInGroup(int groupId, List<Integer> groupIds) {
        List<String> args = new ArrayList<String>();
        // Rows whose primary_category is '0' are left out. The IS NULL test keeps books with no
        // category, which <>'0' alone would drop, because a comparison with NULL is unknown.
        StringBuilder where = new StringBuilder("(primary_category IS NULL OR primary_category<>'0')");
        if (groupId == 0) {
            // With no known groups, group 0 is every shelf book. Otherwise groupIds [3,7] gives
            // "group_id NOT IN (?,?)" with args "3" and "7". A row whose group_id is NULL fails
            // NOT IN and is not returned.
            if (groupIds != null && groupIds.size() > 0) {
                where.append(" AND group_id NOT IN (");
                for (int i = 0; i < groupIds.size(); i++) {
                    where.append(i == 0 ? "?" : ",?");
                    args.add(String.valueOf(groupIds.get(i)));
                }
                where.append(")");
            }
        } else {
            where.append(" AND group_id=?");
            args.add(String.valueOf(groupId));
        }
        // args is empty for group 0 without groups; the where clause then has no placeholders.
        return queryBooks(where.toString(), args.toArray(new String[args.size()]));
    }

    /** How many of the given book ids are stored in the group. */
    public int countBooks(List<String> bookIds, int groupId) {
        // args[0] is the group and the ids follow in placeholder order.
        StringBuilder where = new StringBuilder("group_id=? AND book_id IN (");
        String[] args = new String[bookIds.size() + 1];
        args[0] = String.valueOf(groupId);
        for (int i = 0; i < bookIds.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i + 1] = bookIds.get(i);
        }
        where.append(")");
        // Only rows stored in this group count. An id stored elsewhere or not at all adds nothing,
        // and an id listed twice still matches one row once.
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "book", where.toString(), args);
    }

    /**
     * The stored local books (those whose URL is an absolute file path), keyed by their file name
     * without suffix.
     */
    public Map<String, BookRecord> getExistingBookMap() {
        Map<String, BookRecord> map = new HashMap<String, BookRecord>();
        Cursor c = dbHelper.getReadableDatabase().query("book", new String[]{"book_id", "book_url"},
                "book_url LIKE '/%'", null, null, null, null);
        try {
            while (c.moveToNext()) {
                String name = new File(c.getString(1)).getName();
                int dot = name.lastIndexOf('.');
                // Only the last suffix is cut: /sd/a.b.txt gives "a.b". A name like ".txt" is kept
                // whole because dot > 0 fails. Files with the same base name in different folders
                // share a key, and the later row replaces the earlier one.
                map.put(dot > 0 ? name.substring(0, dot) : name, new BookRecord(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Puts the stored books with these ids into the group; returns how many rows changed. */
    public int setBooksGroup(List<String> bookIds, int groupId) {
        // Returns before building the statement, so an empty list never reaches the IN clause.
        if (bookIds == null || bookIds.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder("book_id IN (");
        String[] args = new String[bookIds.size()];
        for (int i = 0; i < bookIds.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = bookIds.get(i);
        }
        where.append(")");
        ContentValues v = new ContentValues();
        v.put("group_id", groupId);
        // update returns the number of changed rows, so ids that are not stored add nothing.
        return dbHelper.getWritableDatabase().update("book", v, where.toString(), args);
    }

    /** The newest download time of the stored books, 0 when there is none. */
    public long getLatestBookTime() {
        // MAX over an empty table is NULL. IFNULL turns it into 0, so longForQuery always reads a
        // number.
        return DatabaseUtils.longForQuery(dbHelper.getReadableDatabase(), "SELECT IFNULL(MAX(download_time),0) FROM book", null);
    }

    private List<Book> queryBooks(String where, String[] args) {
        List<Book> books = new ArrayList<Book>();
        // Ties on last_read_time are broken by the newer download_time first.
        Cursor c = dbHelper.getReadableDatabase().query("book", null, where, args, null, null,
                "last_read_time DESC, download_time DESC");
        try {
            while (c.moveToNext()) {
                books.add(readBook(c));
            }
        } finally {
            c.close();
        }
        return books;
    }

    /**
     * Writes every column that readBook reads, under the same names, so saving a book and then
     * calling getBook returns these fields. Booleans are stored as 1 or 0.
     */
    private static ContentValues toValues(Book book) {
        ContentValues v = new ContentValues();
        v.put("book_id", book.getBookID());
        v.put("book_title", book.getBookTitle());
        v.put("book_author", book.getBookAuthor());
        v.put("book_desc", book.getBookDesc());
        v.put("book_intre", book.getBookIntre());
        v.put("book_cover_url", book.getBookCoverURL());
        v.put("book_url", book.getBookURL());
        v.put("book_format", book.getBookFormat());
        v.put("category_name", book.getCategoryName());
        v.put("tags", book.getTags());
        v.put("book_tag", book.getBookTag());
        v.put("book_score", book.getBookScore());
        v.put("book_average_rating", book.getBookAverageRating());
        v.put("book_size", book.getBookSize());
        v.put("book_from", book.getBookFrom());
        v.put("writestatus", book.getWritestatus());
        v.put("vip", book.isVip() ? 1 : 0);
        v.put("free", book.hasFree() ? 1 : 0);
        v.put("need_buy_all", book.isNeedBuyAll() ? 1 : 0);
        v.put("discount_gold_num", book.getDiscountGoldNum());
        v.put("old_book_file_name", book.getOldBookFileName());
        v.put("group_id", book.getGroupId());
        v.put("primary_category", book.getPrimaryCategory());
        v.put("download_status", book.getDownloadStatus());
        v.put("download_time", book.getDownloadTime());
        v.put("last_update_chapter_order", book.getLastUpdateChapterOrder());
        v.put("last_update_time_for_online", book.getLastUpdateTimeForOnLine());
        v.put("last_reading_chapter", book.getLastReadingChapter());
        v.put("last_read_time", book.getLastReadTime());
        v.put("last_loaded_time", book.getLastLoadedTime());
        v.put("book_key2", book.getBookKey2());
        v.put("bk3", book.getBk3());
        return v;
    }

    /**
     * Columns are looked up by name, so a cursor without one of these columns makes
     * getColumnIndexOrThrow throw.
     */
    private static Book readBook(Cursor c) {
        Book book = new Book();
        book.setBookID(c.getString(c.getColumnIndexOrThrow("book_id")));
        book.setBookTitle(c.getString(c.getColumnIndexOrThrow("book_title")));
        book.setBookAuthor(c.getString(c.getColumnIndexOrThrow("book_author")));
        book.setBookDesc(c.getString(c.getColumnIndexOrThrow("book_desc")));
        book.setBookIntre(c.getString(c.getColumnIndexOrThrow("book_intre")));
        book.setBookCoverURL(c.getString(c.getColumnIndexOrThrow("book_cover_url")));
        book.setBookURL(c.getString(c.getColumnIndexOrThrow("book_url")));
        book.setBookFormat(c.getString(c.getColumnIndexOrThrow("book_format")));
        book.setCategoryName(c.getString(c.getColumnIndexOrThrow("category_name")));
        book.setTags(c.getString(c.getColumnIndexOrThrow("tags")));
        book.setBookTag(c.getString(c.getColumnIndexOrThrow("book_tag")));
        book.setBookScore(c.getFloat(c.getColumnIndexOrThrow("book_score")));
        book.setBookAverageRating(c.getInt(c.getColumnIndexOrThrow("book_average_rating")));
        book.setBookSize(c.getInt(c.getColumnIndexOrThrow("book_size")));
        book.setBookFrom(c.getInt(c.getColumnIndexOrThrow("book_from")));
        book.setWritestatus(c.getInt(c.getColumnIndexOrThrow("writestatus")));
        // Only a stored 1 reads as true, matching the 1 or 0 that toValues writes.
        book.setVip(c.getInt(c.getColumnIndexOrThrow("vip")) == 1);
        book.setFree(c.getInt(c.getColumnIndexOrThrow("free")) == 1);
        book.setNeedBuyAll(c.getInt(c.getColumnIndexOrThrow("need_buy_all")) == 1);
        book.setDiscountGoldNum(c.getInt(c.getColumnIndexOrThrow("discount_gold_num")));
        book.setOldBookFileName(c.getString(c.getColumnIndexOrThrow("old_book_file_name")));
        book.setGroupId(c.getInt(c.getColumnIndexOrThrow("group_id")));
        book.setPrimaryCategory(c.getString(c.getColumnIndexOrThrow("primary_category")));
        book.setDownloadStatus(c.getInt(c.getColumnIndexOrThrow("download_status")));
        book.setDownloadTime(c.getLong(c.getColumnIndexOrThrow("download_time")));
        book.setLastUpdateChapterOrder(c.getInt(c.getColumnIndexOrThrow("last_update_chapter_order")));
        book.setLastUpdateTimeForOnLine(c.getString(c.getColumnIndexOrThrow("last_update_time_for_online")));
        book.setLastReadingChapter(c.getString(c.getColumnIndexOrThrow("last_reading_chapter")));
        book.setLastReadTime(c.getLong(c.getColumnIndexOrThrow("last_read_time")));
        book.setLastLoadedTime(c.getLong(c.getColumnIndexOrThrow("last_loaded_time")));
        book.setBookKey2(c.getString(c.getColumnIndexOrThrow("book_key2")));
        book.setBk3(c.getString(c.getColumnIndexOrThrow("bk3")));
        return book;
    }
}
