package com.pelverix.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookHelper;
import com.pelverix.util.PathUtil;

import java.util.List;

/**
 * Draws the cover of a shelf group: the folder image, imageWidth pixels wide, with the covers of
 * the group's first four books (the most recently read first) in a 2x2 grid on it. A book without
 * a saved cover gets the default cover. The result is a new Bitmap that the caller owns.
 */
public class GroupCoverLoadTask extends BaseTask {

    private static final int GRID = 2;

    @Inject
    BookDao bookDao;

    private final int groupId;

    private final int imageWidth;

    public GroupCoverLoadTask(Context context, int groupId, int imageWidth) {
        super(context);
        this.groupId = groupId;
        this.imageWidth = imageWidth;
    }

    @Override
    public Object call() throws Exception {
        Resources res = getContext().getResources();
        Drawable folder = res.getDrawable(R.drawable.bookfolder);
        int width = imageWidth;
        int height = width * folder.getIntrinsicHeight() / folder.getIntrinsicWidth();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        folder.setBounds(0, 0, width, height);
        folder.draw(canvas);

        List<Book> books = bookDao.getBooksInGroup(groupId, null);
        int gap = Math.max(1, width / 16);
        int cellWidth = (width - gap * (GRID + 1)) / GRID;
        int cellHeight = (height - gap * (GRID + 1)) / GRID;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        BookHelper helper = new BookHelper();
        for (int i = 0; i < books.size() && i < GRID * GRID; i++) {
            int left = gap + (i % GRID) * (cellWidth + gap);
            int top = gap + (i / GRID) * (cellHeight + gap);
            Rect cell = new Rect(left, top, left + cellWidth, top + cellHeight);
            Bitmap cover = helper.loadBitmap(PathUtil.getCoverPath(books.get(i)), cellWidth, cellHeight);
            if (cover != null) {
                canvas.drawBitmap(cover, null, cell, paint);
                cover.recycle();
            } else {
                Drawable defaultCover = res.getDrawable(R.drawable.ic_book_default);
                defaultCover.setBounds(cell);
                defaultCover.draw(canvas);
            }
        }
        return result;
    }

    public int getGroupId() {
        return groupId;
    }
}
