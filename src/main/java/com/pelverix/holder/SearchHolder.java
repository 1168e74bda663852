/*
 * Displays one StringItem's text in a single text view, rebinding the same text on refresh. The
 * reference is released in onDestroy.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.StringItem;

public class SearchHolder extends BaseViewHolder<StringItem, Void> {

	TextView textView;

	public SearchHolder(View itemView, Context myContext) {
		super(itemView, myContext);
	}

	@Override
	protected void onInitViews(View v) {
		textView = (TextView) find(R.id.item_book_search_tv);
	}

	@Override
	protected void onBindItem() {
		bindText();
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
		textView = null;
	}



	/**
	 * Expects the item to carry a StringItem and shows its string as stored, without trimming or
	 * formatting.
	 */
	private void bindText() {
		String str = getItem().getData().getStr();
		textView.setText(str);
	}

}
