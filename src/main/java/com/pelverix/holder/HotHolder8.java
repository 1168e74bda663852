/*
 * Binds a Book's title, author and first description segment to three text views.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;

public class HotHolder8 extends HotHolderBase<Book> {

	TextView title, author, desc;

	@Override
	public void initViews(View root) {
		title = (TextView) root.findViewById(R.id.item_hot_8_title);
		author = (TextView) root.findViewById(R.id.item_hot_8_author);
		desc = (TextView) root.findViewById(R.id.item_hot_8_desc);
	}

	@Override
	public void bindContent() {
		Book book = getData();
		title.setText(book.getBookTitle());
		author.setText(book.getBookAuthor());
		// Only the first description segment is shown. When there is none, desc is emptied.
		String[] descs = book.splitBookDesc();
		if(descs!=null&&descs.length>0){
			desc.setText(descs[0]);
		}else{
			desc.setText("");
		}
	}

	/**
	 * Left empty because the row has no image view to load.
	 */
	@Override
	public void bindImages() {
	}

}
