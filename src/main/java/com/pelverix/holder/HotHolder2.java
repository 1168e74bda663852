/*
 * Shows up to four JXImageItem tiles, each of which opens its item's land target on click and
 * reports an analytics event named from the feature type. initViews sizes the tiles and must run
 * before setData, which attaches the click listeners to those views. bindImages then loads the
 * images for the first four items. Items after the fourth are ignored in both steps.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;

import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.JXImageItem;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.LandUtil;

import java.util.List;

public class HotHolder2 extends HotHolderBase<List<JXImageItem>> {
	ImageView cover1;
	ImageView cover2;
	ImageView cover3;
	ImageView cover4;
	/**
	 * Chooses the letter appended to the analytics event name. The only constructor sets it,
	 * replacing the default of 2.
	 */
	private int featureType=2;
	
	public HotHolder2(int featureType){
		this.featureType=featureType;
	}

	@Override
	public void initViews(View root) {
		cover1 = (ImageView) root.findViewById(R.id.item_hot_2_iv_1);
		cover2 = (ImageView) root.findViewById(R.id.item_hot_2_iv_2);
		cover3 = (ImageView) root.findViewById(R.id.item_hot_2_iv_3);
		cover4 = (ImageView) root.findViewById(R.id.item_hot_2_iv_4);

		int padding= ScreenUtil.dip2px(root.getContext(), 15f*3);
		int imgWidth=Math.round((SupperApplication.getScreenWidth()-padding)/2.0f);
		// Removes three 15dp gaps from the screen width and halves the rest. Example: 1080px with
		// padding 135 gives width round(945 / 2.0) = 473. Then 473 * 85 / 165 is integer division,
		// giving 243, and the +1 makes the height 244.
		int imgHeight=Math.round(imgWidth*85/165)+1;

		ImageUtil.setLayoutParamsByPX(cover1,imgWidth,imgHeight);
		ImageUtil.setLayoutParamsByPX(cover2,imgWidth,imgHeight);
		ImageUtil.setLayoutParamsByPX(cover3,imgWidth,imgHeight);
		ImageUtil.setLayoutParamsByPX(cover4,imgWidth,imgHeight);
	}

	@Override
	public void setData(List<JXImageItem> data) {
		super.setData(data);
		List<JXImageItem> items = getData();
		ImageView[] covers = new ImageView[] { cover1, cover2, cover3, cover4 };
		// Caps the count at the four covers. With fewer items, the remaining covers get no new
		// listener here.
		int size = items.size() > covers.length ? covers.length
				: items.size();
		for (int i = 0; i < size; i++) {
			JXImageItem item = items.get(i);
			covers[i].setOnClickListener(new FeatureClickListener(item,featureType));
		}
	}

	@Override
	public void bindContent() {

	}
	@Override
	public void bindImages() {
		List<JXImageItem> items = getData();

		ImageView[] covers = new ImageView[] { cover1, cover2, cover3, cover4 };
		int size = items.size() > covers.length ? covers.length
				: items.size();
		for (int i = 0; i < size; i++) {
			JXImageItem item = items.get(i);
			ImageLoader.displayImage(item.getImg(), item, covers[i]);
		}

	}

	public static class FeatureClickListener implements android.view.View.OnClickListener {

		private JXImageItem item;
		private int featureType;

		public FeatureClickListener(JXImageItem item,int featureType) {
			this.item = item;
			this.featureType=featureType;
		}

		@Override
		public void onClick(View v) {
			// The event name is built on each click from the stored type, then the item's land
			// value is dispatched using the clicked view's context.
			String featureTitle=buildFeatureCode(this.featureType);
			AnalyticsUtil.onEvent(featureTitle, this.item.getTitle());
			LandUtil.dispatch(v.getContext(), this.item.getLand());
		}

		private static String buildFeatureCode(int featureType){
			StringBuilder sb=new StringBuilder();
			sb.append("Feature_Second_");
			return appendFeatureCode(sb, featureType);
		}
		
		/**
		 * Types 1, 2, 3 and 22 each append one letter; any other type leaves the name as the
		 * prefix alone.
		 */
		private static  String appendFeatureCode(StringBuilder sb,int featureType){
			if(featureType==1){
				sb.append("M");
			}else if(featureType==2){
				sb.append("W");
			}else if(featureType==3){
				sb.append("F");
			}else if (featureType==22) {
				sb.append("P");
			}
			return sb.toString();
		}
	}
	
}
