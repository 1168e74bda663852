/*
 * Binds a Book into a compact cell with a title and a cover sized from the display width.
 * Refreshes update only the title; the cover size and image are set only on full binds.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

/**
 * 书籍列表item对应的Holder对象
 */
public class RelatedBookHolder extends BaseViewHolder<Book, Void> {

	protected final static String tag = RelatedBookHolder.class.getSimpleName();

	ImageView coverView;
	TextView titleView;

	/**
	 * Static, so the width is computed once from the first bound cell's display and reused by
	 * every later cell.
	 */
	private static int coverWidth = 0;

	/**
	 * 构造函数
	 * 
	 * @param v
	 */
	public RelatedBookHolder(View v, Context mContext) {
		super(v, mContext);
	}

	@Override
	protected void onInitViews(View v) {
		coverView = (ImageView) find(R.id.item_book_related_iv);
		titleView = (TextView) find(R.id.item_book_related_title);
	}

	@Override
	protected void onBindItem() {
		titleView.setText(getItem().getData().getBookTitle());
		bindCover();
	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		titleView.setText(getItem().getData().getBookTitle());
	}

	@Override
	protected void onDestroy() {
		onRecycleItem();
		coverView = null;
	}

	private void bindCover() {
		if (coverWidth == 0) {
			int screenWidth = ScreenUtil.getDisplay(getMyContext()).getWidth();
			// The width is one fifth of the display width, and the height is 1.3 times that,
			// rounded. A 1080-pixel display gives 216 by 281, with 280.8 rounded up.
			coverWidth = screenWidth / 5;
		}
		int coverHeight = Math.round(coverWidth * 1.3f);

		ImageUtil.setLayoutParamsByPX(coverView, coverWidth, coverHeight);
		Book book = getItem().getData();
		String url = null;
		try {
			url = book.getGenericBookCoverURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a cover URL, or when building it throws, no image load starts and the cover is cleared.
		if (url != null && url.trim().length() != 0) {
			ImageLoader.displayImage(url,book,coverView);
		} else {
			coverView.setImageDrawable(null);
		}
	}

}
