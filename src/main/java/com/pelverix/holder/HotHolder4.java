/*
 * Binds one Book to a list row showing its cover, title, author, description, first tag and
 * category name. bindContent fills the text and toggles the tag and category views, hiding each
 * one when its value is empty. bindImages shows the default cover first, then loads the real cover
 * only when the book has a non-blank cover URL.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

public class HotHolder4 extends HotHolderBase<Book> {

	ImageView cover;
	TextView title, author, desc;
	TextView tagView, categoryView;
	/**
	 * When false, the category view is hidden whatever the book holds.
	 */
	boolean showCategory = true;

	@Override
	public void initViews(View root) {
		cover = (ImageView) root.findViewById(R.id.item_hot_4_iv);
		title = (TextView) root.findViewById(R.id.item_hot_4_title);
		author = (TextView) root.findViewById(R.id.item_hot_4_author);
		desc = (TextView) root.findViewById(R.id.item_hot_4_desc);
		tagView = (TextView) root.findViewById(R.id.item_book_list_tag_first);
		categoryView = (TextView) root
				.findViewById(R.id.item_book_list_category_name);
	}

	@Override
	public void bindContent() {
		Book book = getData();
		title.setText(book.getBookTitle());
		author.setText(book.getBookAuthor());
		String intro = book.getBookIntre();
		// The intro text comes first, and the first segment of splitBookDesc is the fallback. If
		// neither is present, desc is emptied.
		if (StringUtil.isNotEmpty(intro)) {
			desc.setText(intro);
		} else {
			String[] descs = book.splitBookDesc();
			if(descs!=null&&descs.length>0){
				desc.setText(descs[0]);
			}else{
				desc.setText("");
			}
		}

		String bookTag = book.getFirstTagFromTags();
		if (StringUtil.isNotEmpty(bookTag)) {
			tagView.setText(bookTag);
			// Made visible again here because an earlier bind of this reused view may have hidden
			// it.
			if (tagView.getVisibility() != View.VISIBLE) {
				tagView.setVisibility(View.VISIBLE);
			}
		} else {
			tagView.setVisibility(View.GONE);
		}
		if (showCategory) {
			String categoryName = book.getCategoryName();
			if (StringUtil.isNotEmpty(categoryName)) {
				categoryView.setText(categoryName);
				if (categoryView.getVisibility() != View.VISIBLE) {
					categoryView.setVisibility(View.VISIBLE);
				}
			} else {
				categoryView.setVisibility(View.GONE);
			}
		} else {
			categoryView.setVisibility(View.GONE);
		}

	}

	@Override
	public void bindImages() {
		Book book = getData();
		// The default is set first so a reused row never keeps the previous book's cover, either
		// while loading or when this book has no URL.
		cover.setImageResource(R.drawable.ic_book_default);
		if (book.getBookCoverURL() != null
				&& book.getBookCoverURL().trim().length() != 0) {

			String url = null;
			try {
				// If building the generic URL throws, url stays null and is still passed to
				// displayImage.
				url = book.getGenericBookCoverURL();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageLoader.displayImage(url, book, cover);
		}
	}

}
