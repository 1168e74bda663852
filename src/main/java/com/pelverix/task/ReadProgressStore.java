package com.pelverix.task;

import com.core.sdk.core.LogUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * The reading position per book as the shelf reads it. A position saved while reading is kept here at once,
 * while its database write goes through SettingService; a book without one saved in this run is looked up in
 * the database.
 */
public class ReadProgressStore {

    private static final Map<String, ReadRecord> records = new HashMap<String, ReadRecord>();

    public static void save(String bookId, ReadRecord record) {
        synchronized (records) {
            records.put(bookId, record);
        }
    }

    /** The position in the book, or null when it has not been read. */
    public static ReadRecord getReadRecord(String bookId) {
        synchronized (records) {
            ReadRecord record = records.get(bookId);
            if (record != null) {
                return record;
            }
        }
        try {
            ReadRecordDao dao = RoboGuice.getInjector(SupperApplication.getInstance()).getInstance(ReadRecordDao.class);
            return dao.findByBookId(bookId);
        } catch (Exception e) {
            LogUtil.e(ReadProgressStore.class.getSimpleName(), "read record lookup failed", e);
            return null;
        }
    }
}
