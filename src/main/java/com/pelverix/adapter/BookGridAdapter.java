package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

import api.ApiClient;

/**
 * The book cells of a grid with a given number of columns: each shows the cover and the title.
 * A cover is 96dp wide, or narrower when that many columns would not fit the screen (9dp margins
 * on each side), and 4:3 high.
 */
public class BookGridAdapter extends ItemAdapter<BookItem, Object> {

    private final int coverWidth;

    public BookGridAdapter(Context context, int numColumns) {
        super(context);
        int columnWidth = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 9) * 2) / numColumns;
        this.coverWidth = Math.min(ScreenUtil.dip2px(context, 96), columnWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_book_grid, parent, false);
            ImageView cover = (ImageView) view.findViewById(R.id.item_book_grid_iv);
            cover.getLayoutParams().width = coverWidth;
            cover.getLayoutParams().height = coverWidth * 4 / 3;
            view.findViewById(R.id.item_book_grid_title_tv).getLayoutParams().width = coverWidth;
        }
        BookItem book = getItem(position).getData();
        ((TextView) view.findViewById(R.id.item_book_grid_title_tv)).setText(book.getTitle());
        ImageLoader.displayImage(ApiClient.getCdnUrl(book.getImg()), book, (ImageView) view.findViewById(R.id.item_book_grid_iv), R.drawable.ic_book_default);
        return view;
    }
}
