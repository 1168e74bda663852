package com.pelverix.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.UUID;

/**
 * Highlights and notes, in the table "page_info_position_record", keyed by the record id (rid).
 */
public class PageInfoPositionRecordDao {

    @Inject
    DbHelper dbHelper;

    /** Whether a record with this record's id is stored. */
    public boolean exists(PageInfoPositionRecord record) {
        return record.getRid() != null && DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                "page_info_position_record", "rid=?", new String[]{record.getRid()}) > 0;
    }

    /** Stores the record, replacing the row of the same id; a record without an id is given a new one. */
    public void saveOrUpdate(PageInfoPositionRecord record) {
        if (record.getRid() == null) {
            record.setRid(UUID.randomUUID().toString());
        }
        ContentValues v = new ContentValues();
        v.put("rid", record.getRid());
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
        dbHelper.getWritableDatabase().insertWithOnConflict("page_info_position_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
