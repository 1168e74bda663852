/*
 * Binds a Book into a list row showing the cover, title, author, description, first tag, an
 * optional category name and a checkbox driven by the item's CheckState. Text binding runs on both
 * full binds and refreshes, while the cover loads only on full binds. Checking the box writes into
 * the item's CheckState and notifies the item with this row's position, so the checked value is
 * kept across rebinds.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

/**
 * 书籍列表item对应的Holder对象
 */
public class BookListHolder2 extends BaseViewHolder<Book, CheckState> implements
		CompoundButton.OnCheckedChangeListener {

	private final String tag = BookListHolder2.class.getSimpleName();

	ImageView coverView;
	TextView titleView;

	TextView authorView;
	TextView descView;
	TextView tagView;
	CheckBox checkBox;
	TextView categoryView;
	/**
	 * Read on every text bind, so a change takes effect at the next bind or refresh. It defaults
	 * to showing the category.
	 */
	private boolean categoryVisible = true;

	/**
	 * Static, so it is computed on the first cover bind and then shared by all instances.
	 */
	private static int coverWidth = 0;

	/**
	 * 构造函数
	 * 
	 * @param v
	 */
	public BookListHolder2(View v, Context mContext) {
		super(v, mContext);
	}

	public void setCategoryVisible(boolean category) {
		this.categoryVisible = category;
	}

	@Override
	protected void onInitViews(View v) {
		coverView = (ImageView) find(R.id.item_book_list_iv);
		titleView = (TextView) find(R.id.item_book_list_title);
		authorView = (TextView) find(R.id.item_book_list_author);
		descView = (TextView) find(R.id.item_book_list_desc);
		checkBox = (CheckBox) find(R.id.item_book_list_cb);
		tagView = (TextView) find(R.id.item_book_list_tag_first);
		categoryView = (TextView) find(R.id.item_book_list_category_name);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs only while the listener is attached, which excludes the programmatic setChecked
		// inside bindText.
		getItem().getState().setChecked(isChecked);
		getItem().notifyStateChanged(buttonView, posIndex);
	}

	@Override
	protected void onBindItem() {
		bindText();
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
		bindText();
	}

	@Override
	protected void onDestroy() {
		onRecycleItem();
		coverView = null;
		titleView = null;
		descView = null;
	}

	private void bindText() {
		Book book = getItem().getData();
		titleView.setText(book.getBookTitle());

		String author = "";

		// A null or whitespace-only author leaves the author line empty.
		if (book.getBookAuthor() != null
				&& book.getBookAuthor().trim().length() > 0) {
			author = author + book.getBookAuthor();
		}

		authorView.setText(author);

		String bookDesc = book.getBookIntre();
		// Fallback order: the intro, then the first element of splitBookDesc(), then an empty
		// string when that returns null.
		if (StringUtil.isNotEmpty(bookDesc)) {
			descView.setText(bookDesc);
		} else {
			String[] descArray = book.splitBookDesc();
			if (descArray != null) {
				descView.setText(descArray[0]);
			} else {
				descView.setText("");
			}
		}
		
		String categoryName=book.getFirstTagFromTags();

		if (StringUtil.isNotEmpty(categoryName)) {
			tagView.setText(categoryName);
			if (tagView.getVisibility() != View.VISIBLE) {
				tagView.setVisibility(View.VISIBLE);
			}
		} else {
			tagView.setVisibility(View.GONE);
		}
		
		// The category view is shown only when it is enabled and the category name is non-empty;
		// in every other case it is hidden.
		if(categoryVisible){
			 categoryName=book.getCategoryName();
				if (StringUtil.isNotEmpty(categoryName)){
					categoryView.setText(categoryName);
					if (categoryView.getVisibility() != View.VISIBLE) {
						categoryView.setVisibility(View.VISIBLE);
					}
				}else{
					categoryView.setVisibility(View.GONE);
				}
		}else{
			categoryView.setVisibility(View.GONE);
		}


		CheckState cs = getItem().getState();

		// With no CheckState the checkbox is hidden entirely; otherwise its visibility follows
		// isSelectable().
		if (cs == null) {
			checkBox.setVisibility(View.GONE);
		} else {
			boolean isSelectale = cs.isSelectable();
			int ckVisible = isSelectale ? View.VISIBLE : View.GONE;
			// The listener is detached around setChecked so that restoring the saved value does
			// not call onCheckedChanged and echo it back into the state and notification. It is
			// reattached afterwards.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setVisibility(ckVisible);
			checkBox.setChecked(cs.isChecked());
			checkBox.setOnCheckedChangeListener(BookListHolder2.this);
		}

	}

	private void bindCover() {

		if (coverWidth == 0) {
			coverWidth = ScreenUtil.dip2px(getMyContext(), 80f);
		}

		Book book = getItem().getData();
		// The default cover is set first, so a recycled row does not keep the previous book's
		// image while loading or when there is no URL.
		coverView.setImageResource(R.drawable.ic_book_default);

		if (book.getBookCoverURL() != null
				&& book.getBookCoverURL().trim().length() != 0) {
			String url = null;
			// If building the URL throws, url stays null and the loader is still called with it.
			try {
				url = book.getGenericBookCoverURL();
			} catch (Exception e) {
				e.printStackTrace();
			}

				ImageLoader.displayImage(url,book,coverView);
		}
	}

}
