/*
 * Shows a RecommodBean's title on the left and its description as the right-hand text. It has no
 * images, so only bindContent does work.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.RecommodBean;

public class HotHolder9 extends HotHolderBase<RecommodBean> {
	
	TextView title,rightText;
	@Override
	public void initViews(View root) {
		title = (TextView) root.findViewById(R.id.item_hot_09_tv);
		rightText=(TextView)root.findViewById(R.id.item_hot_09_tv_right);
	}

	@Override
	public void bindContent() {
		RecommodBean data=getData();
		title.setText(data.getTitle());
		rightText.setText(data.getDesc());
	}

	@Override
	public void bindImages() {
		
	}

}
