/*
 * Draws a card's title header: white title text on a translucent rounded background, a left block
 * tinted with the card's text color and sized to fit the title, and right-side text with either a
 * change icon or an arrow icon. Every color on the right side follows getTextColor. The left
 * block's width is recalculated on each bindContent, so it follows the current title.
 */
package com.pelverix.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModelByCardTitle;

public class HotHolder3 extends HotHolderBase<HotModelByCardTitle> {

	TextView title;
	TextView rightText;
	ImageView rightChangeIcon;
	View leftLayout;
	View titleBackground;
	ImageView rightIcon;

	@Override
	public void initViews(View root) {
		title = (TextView) root.findViewById(R.id.item_hot_3_title_tv);
		rightText = (TextView) root.findViewById(R.id.item_hot_3_tv_right_text);
		titleBackground = root.findViewById(R.id.item_hot_3_tmp_1);
		rightChangeIcon = (ImageView) root .findViewById(R.id.item_hot_3_tv_right_change);
		rightIcon = (ImageView) root.findViewById(R.id.item_hot_3_tv_right_iv);
		leftLayout=root.findViewById(R.id.item_hot_3_left_layout);
	}

	@Override
	public void bindContent() {
		HotModelByCardTitle data = getData();
		title.setText(data.getTitle());
		rightText.setText(data.getRightText());
		GradientDrawable gradientDrawable = new GradientDrawable();
		// Alpha 50 of 255 on white gives a faint translucent fill, and the stroke uses the same
		// color.
		int bgColor = Color.argb(50, 255, 255, 255);
		gradientDrawable.setCornerRadius(5);
		gradientDrawable.setStroke(1, bgColor);
		gradientDrawable.setColor(bgColor);
		title.setTextColor(Color.WHITE);

		titleBackground.setBackgroundDrawable(gradientDrawable);
		// mutate() gives this view its own drawable state, so setColor does not recolor other
		// views that load the same resource. The cast requires that resource to be a shape
		// drawable.
		GradientDrawable gd=(GradientDrawable) title.getContext()
		.getResources().getDrawable(R.drawable.sh_card_title_left).mutate();
		gd.setColor(data.getTextColor());
		leftLayout.setBackgroundDrawable(gd);
		float textWidth=title.getPaint().measureText(data.getTitle());
		int padding= ScreenUtil.dip2px(
				SupperApplication.getInstance(),11*2);
		
		ViewGroup.LayoutParams lp=leftLayout.getLayoutParams();
		// Width is the measured title width plus 11dp of padding on each side, plus one pixel.
		// Example: a 200px title with 66px of padding gives 267px.
		lp.width=(int) textWidth+padding+1;
		leftLayout.setLayoutParams(lp);
		rightText.setTextColor(data.getTextColor());
		this.rightIcon.setColorFilter(data.getTextColor());
		this.rightChangeIcon.setColorFilter(data.getTextColor());
		
		// Right text equal to this literal shows the change icon instead of the arrow icon. With
		// empty right text both icons are hidden.
		if(StringUtil.isNotEmpty(data.getRightText())){
			if("换一换".equals(data.getRightText())){
				this.rightChangeIcon.setVisibility(View.VISIBLE);
				this.rightIcon.setVisibility(View.GONE);
			}else{
				this.rightChangeIcon.setVisibility(View.GONE);
				this.rightIcon.setVisibility(View.VISIBLE);
			}
		}else{
			this.rightChangeIcon.setVisibility(View.GONE);
			this.rightIcon.setVisibility(View.GONE);
		}

	}

	@Override
	public void bindImages() {

	}

}
