/*
 * Shows one bookshelf entry. For BSRecommendInfo data it fills the title and loads the CDN cover,
 * and for every item it sets the edit-mode check box and flags from a BookShelfItemState. bindItem
 * runs the text step and the cover step in separate try blocks, so a failure in one still lets the
 * other run. refreshItem repeats only the text and check-state step, and recycleItem clears the
 * cover bitmap.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.resp.BSRecommendInfo;
import com.pelverix.util.ImageLoader;

public class BookShelfHolder extends BaseCoverHolder {

	ImageView cover, checkBox,updateFlag;
	TextView titleAndAuthor, readState;
	View lastReadTag,editFlag,identificationIcon;
	/**
	 * Shared by all instances: the first constructor call fills it from its context, and later
	 * calls keep that value.
	 */
	private static int strokeWidth=0;
	private final String tag = BookShelfHolder.class.getSimpleName();
	
	public BookShelfHolder(View itemView, Context context) {
		super(itemView, context);
		if(strokeWidth==0){
			strokeWidth = ScreenUtil.dip2px(context, 1.0f);
		}
	}

	@Override
	protected void initViews(View root) {
		this.cover = (ImageView) findView(R.id.item_book_shelf_iv);
		this.checkBox = (ImageView) findView(R.id.item_book_shelf_checked);
		this.titleAndAuthor = (TextView) findView(R.id.item_book_shelf_title_and_author);
		this.readState = (TextView) findView(R.id.item_book_shelf_read_state_and_download_status);
		this.updateFlag= (ImageView) findView(R.id.item_book_shelf_update_flag);
		this.lastReadTag= findView(R.id.item_book_shelf_last_read_tag_tv);
		this.editFlag= findView(R.id.item_book_shelf_edit_bg_flag_tv);
		this.identificationIcon= findView(R.id.item_book_shelf_iv_identification);
	}

	@Override
	protected void bindItem() {
		if (getItem() != null) {
			try {
				bindBookInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				loadCover();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void recycleItem() {
		try {
			cover.setImageBitmap(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void refreshItem() {
		if (getItem() != null) {
			try {
				bindBookInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void destroyItem() {
	}
	

	/**
	 * Visibility is reset at the start of each bind because the holder's views are reused across
	 * items. Data of any other type leaves the title, read state and check box as they were before
	 * bindCheckState runs.
	 */
	private void bindBookInfo() {
		lastReadTag.setVisibility(View.GONE);
		cover.setVisibility(View.VISIBLE);
		updateFlag.setVisibility(View.GONE);
		if(getItem().getData() instanceof BSRecommendInfo){
			BSRecommendInfo info = getItemData();
			titleAndAuthor.setText( info.getTitle());
			readState.setText("");
			checkBox.setVisibility(View.GONE);
		}
		
		bindCheckState();
	}
	
	private void bindCheckState(){
		// A state of another type throws ClassCastException here, which the try blocks in bindItem
		// and refreshItem catch and print. The checked or normal drawable is chosen even outside
		// edit mode, so the icon is already right when edit mode shows the box.
		BookShelfItemState bis = (BookShelfItemState) getItem().getState();
		if(bis==null){
			checkBox.setVisibility(View.GONE);
			editFlag.setVisibility(View.GONE);
		}else{
			if(bis.isEditMode()){
				if(checkBox.getVisibility()!=View.VISIBLE){
					checkBox.setVisibility(View.VISIBLE);
				}
				lastReadTag.setVisibility(View.GONE);
				editFlag.setVisibility(View.VISIBLE);
			}else{
				editFlag.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				lastReadTag.setVisibility(View.GONE);
			}
			if(bis.isChecked())
			{
				checkBox.setImageResource(R.drawable.cb_book_shlef_checked);
			}
			else
			{
				checkBox.setImageResource(R.drawable.cb_book_shlef_normal);
			}
		}
	}
	
	private void loadCover(){
		if(getItem().getData() instanceof BSRecommendInfo){
			BSRecommendInfo info = getItemData();
			
			ImageLoader.displayImage(ApiClient.getCdnUrl(info.getImageUrl()), cover);
		}
	}
	
	/**
	 * The unchecked cast lets the caller pick T through the assignment target. Data of another
	 * type fails with ClassCastException at that assignment, which is why both callers test
	 * instanceof first.
	 */
	private <T extends AdapterEntity> T getItemData(){
		return (T) getItem().getData();
	}
	
}
