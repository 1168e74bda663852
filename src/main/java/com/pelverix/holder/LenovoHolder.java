/*
 * Binds one search suggestion row whose data may be a LenovoAddressItem, a StringItem or a Book,
 * and shows the matching one of three sections: an address line, a tip text, or a book entry with
 * cover, title and a read button. bindData makes the section choice and sets the text on both
 * binds and refreshes. bindCover runs only on full binds and only for books.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.StringItem;
import com.pelverix.util.ImageLoader;

public class LenovoHolder extends BaseViewHolder<AdapterEntity, Void> {

	TextView tipView;

	LinearLayout addressLayout;

	TextView addressView;

	LinearLayout bookLayout;

	ImageView bookCoverView;
	TextView bookTitleView;
	TextView bookReadView;

	public LenovoHolder(View itemView, Context myContext) {
		super(itemView, myContext);
	}

	@Override
	protected void onInitViews(View v) {
		tipView = (TextView) find(R.id.item_book_search_lenovo_tv);
		addressLayout = (LinearLayout) find(R.id.item_book_search_lenovo_address_layout);
		addressView = (TextView) find(R.id.item_book_search_lenovo_address);

		bookLayout = (LinearLayout) find(R.id.item_book_search_lenovo_bf_layout);

		bookCoverView = (ImageView) find(R.id.item_book_search_lenovo_bf_icon);
		bookTitleView = (TextView) find(R.id.item_book_search_lenovo_bf_title);
		bookReadView = (TextView) find(R.id.item_book_search_lenovo_bf_read);
	}

	@Override
	protected void onBindItem() {
		bindData();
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
		bindData();
	}

	@Override
	protected void onDestroy() {
		tipView = null;
	}

	private void bindData() {
		AdapterEntity entity = getItem().getData();
		// For any other entity type, or for null data, the three sections keep the visibility the
		// previous bind gave them.
		if (entity != null) {
			if (entity instanceof LenovoAddressItem) {
				tipView.setVisibility(View.GONE);
				bookLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.VISIBLE);
				final LenovoAddressItem item = (LenovoAddressItem) entity;
				addressView.setText(item.getFrom());

			} else if (entity instanceof StringItem) {
				tipView.setVisibility(View.VISIBLE);
				bookLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
				final StringItem item = (StringItem) entity;
				tipView.setText(item.getStr());

			} else if(entity instanceof Book){

				bookLayout.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);

				final Book book = (Book) entity;

				bookTitleView.setText(book.getBookTitle());

				// The listener is replaced on every bind and captures this bind's book, so a
				// recycled row opens the book it currently shows.
				bookReadView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BookDetailsActivity.open(book, getMyContext());
					}
				});

			}
		}
	}

	private void bindCover() {

		AdapterEntity entity = getItem().getData();

		if (entity != null && entity instanceof Book) {

			Book book = (Book) entity;

			// The type-specific placeholder is set before any load, so a recycled row does not
			// keep an old cover.
			applyDefaultCover(book);

			if (!StringUtil.isEmpty(book.getBookCoverURL())) {
				String url = null;
				// A throwing URL builder leaves url null, and null is still handed to the loader.
				try {
					url = book.getGenericBookCoverURL();
				} catch (Exception e) {
					e.printStackTrace();
				}

				ImageLoader.displayImage(url,book,bookCoverView);
			}

		}
	}

	/**
	 * Placeholder by book type: TXT, EBK2 and UMD share the txt cover, PDF and PDFV2 share the pdf
	 * cover, and EPUB has its own. ONLINE uses the generic book icon, and any other type gets the
	 * folder image.
	 */
	private void applyDefaultCover(Book book) {
		if (book.getBookType() == Book.BookType.TXT) {
			bookCoverView.setImageResource(R.drawable.cover_default_txt);
		} else if (book.getBookType() == Book.BookType.EPUB) {
			bookCoverView.setImageResource(R.drawable.cover_default_epub);
		} else if (book.getBookType() == Book.BookType.PDF) {
			bookCoverView.setImageResource(R.drawable.cover_default_pdf);
		} else if (book.getBookType() == Book.BookType.PDFV2) {
			bookCoverView.setImageResource(R.drawable.cover_default_pdf);
		} else if (book.getBookType() == Book.BookType.ONLINE) {
			bookCoverView.setImageResource(R.drawable.ic_book_default);
		} else if (book.getBookType() == Book.BookType.EBK2) {
			bookCoverView.setImageResource(R.drawable.cover_default_txt);
		} else if (book.getBookType() == Book.BookType.UMD) {
			bookCoverView.setImageResource(R.drawable.cover_default_txt);
		} else {
			bookCoverView.setImageResource(R.drawable.bookfolder);
		}
	}

}
