/*
 * Shows a single JXBanner image at a fixed 345:115 aspect ratio, scaled to the screen width less a
 * 30dp margin. Only bindImages does work: bindContent is empty, and the overridden setters just
 * store the data and model.
 */
package com.pelverix.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.ApiClient;

import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModel;
import com.pelverix.model.JXBanner;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;

import java.util.HashMap;

public class HotHolder15 extends HotHolderBase<JXBanner> {

	LayoutInflater inflater;
	LinearLayout container;
	ImageView imageView;

	private final String tag = HotHolder15.class.getSimpleName();

	@Override
	public void initViews(View root) {
		container = (LinearLayout)root;
	    inflater = LayoutInflater.from(root.getContext());
		imageView = (ImageView)root.findViewById(R.id.item_hot_15_iv);
	}

	@Override
	public void setData(JXBanner data) {
		super.setData(data);
	}

	@Override
	public void setHotModel(HotModel hotModel) {
		this.hotModel = hotModel;
	}

	@Override
	public void bindContent() {

	}

	

	@Override
	public void bindImages() {
		JXBanner adModel = getData();
		if(adModel==null){
			// With no banner, nothing is sized or loaded, and the view stays as it was.
			return;
		}

		int margin = ScreenUtil.dip2px(SupperApplication.getInstance(),30);
	
	    int imageWidth = SupperApplication.getScreenWidth()-margin;
	    // Example: a 1080px screen and a 90px margin give width 990 and height round(990 * 115 /
	    // 345) = 330.
	    int imageHeight=Math.round(imageWidth*115.0f/345.0f);


		ImageUtil.setLayoutParamsByPX(this.imageView, imageWidth, imageHeight);
	    // The horizontal default drawable is passed as the placeholder for the CDN image.
	    ImageLoader.displayImage(ApiClient.getCdnUrl(adModel.getImg()),this.imageView,R.drawable.ic_book_default_hor);

	}

	private void trackEvent(String name,String title){
		HashMap<String,String> map=new HashMap<String,String>();
		map.put(name,title);
	    AnalyticsUtil.onEvent(SupperApplication.getInstance(),name,map);
		
	}

}
