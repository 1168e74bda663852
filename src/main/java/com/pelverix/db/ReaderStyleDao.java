package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.FontStyle;

/**
 * The reader style in the table "reader_style", which holds one row (id 1): the style last saved.
 */
public class ReaderStyleDao {

    @Inject
    DbHelper dbHelper;

    /** Stores the style in place of the one saved before; the font is stored by its label. */
    public void save(ReaderStyle style) {
        ContentValues v = new ContentValues();
        v.put("id", 1);
        v.put("theme_key", style.getThemeKey());
        v.put("padding_top", style.getPaddingTop());
        v.put("padding_bottom", style.getPaddingBottom());
        v.put("padding_left", style.getPaddingLeft());
        v.put("padding_right", style.getPaddingRight());
        v.put("font_size", style.getFontSize());
        v.put("line_spacing", style.getLineSpacing());
        v.put("font_style", FontStyle.getFontStyleLable(style));
        v.put("bold", style.isBold() ? 1 : 0);
        v.put("simplified", style.isSimplified() ? 1 : 0);
        dbHelper.getWritableDatabase().insertWithOnConflict("reader_style", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The style saved last (its theme, font size and line spacing), or the default style when none was saved. */
    public ReaderStyle find() {
        ReaderStyle style = new ReaderStyle();
        Cursor c = dbHelper.getReadableDatabase().query("reader_style", new String[]{"theme_key", "font_size", "line_spacing"},
                "id=1", null, null, null, null);
        try {
            if (c.moveToFirst()) {
                style.setThemeKey(c.getString(0));
                style.setFontSize(c.getInt(1));
                style.setLineSpacing(c.getFloat(2));
            }
        } finally {
            c.close();
        }
        return style;
    }
}
