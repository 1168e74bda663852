/*
 * Renders a three-column grid of up to nine books inside the first child of the row's
 * LinearLayout, and opens the book details screen when a cell is tapped. initViews must run before
 * bindContent because it keeps the container and computes the column spacing. The holder keeps one
 * BookGridAdapter, which each bind clears and refills. A tap reads the BookItem back from the
 * adapter and, when a HotModel with stats is set, also reports the click.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.BookGridAdapter;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.model.Book;
import com.pelverix.model.HotStat;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class HotHolder14 extends HotHolderBase<List<Book>> implements android.widget.AdapterView.OnItemClickListener {
	LayoutInflater inflater;
	LinearLayout gridContainer;
	BookGridAdapter adapter = null;
	int spacing = 0;
	private final String tag = HotHolder14.class.getSimpleName();
	
	@Override
	public void initViews(View root) {
		gridContainer = (LinearLayout)root;
		inflater = LayoutInflater.from(root.getContext());
		Context context = root.getContext();
    	DisplayMetrics metric = new DisplayMetrics();
        ScreenUtil.getDisplay(context).getMetrics(metric);
        // Takes the screen width, removes two 9dp side margins and three 96dp columns, and splits
        // the rest over the two gaps. Example: on a 1080px screen where dip2px gives 27 and 288,
        // spacing is (1080 - 54 - 864) / 2 = 81px.
        spacing = (metric.widthPixels-ScreenUtil.dip2px(context, 9)*2-ScreenUtil.dip2px(context, 96)*3)/2;
	}

	@Override
	public void setData(List<Book> data) {
		super.setData(data);
	}

	@Override
	public void bindContent() {
		List<Book> bks = getData();
		
		// only full rows of 3, at most 3 rows
		int rowCount = bks.size()/3;
		if(rowCount>3){
			rowCount=3;
		}
		
		
		ScrollbarGridView grid = (ScrollbarGridView)(gridContainer.getChildAt(0));
		grid.setOnItemClickListener(this);
		grid.setHorizontalSpacing(spacing);
		
		if(adapter==null){
			adapter = new BookGridAdapter(gridContainer.getContext(), 3);
		}else{
			adapter.clearItems();
		}
		
		// Example: 8 books give 2 rows, so 6 cells, and books 6 and 7 are dropped; fewer than 3
		// books give an empty grid. bks.get(i) stays in range because gridSize never exceeds
		// bks.size().
		int gridSize = rowCount*3;
		for(int i=0;i<gridSize;i++){
			Book book = bks.get(i);
			adapter.addItem(book.toBookItem(), null);
		}
			
		LogUtil.e(tag, "gridSize="+gridSize+",bkList.size()="+bks.size()+",rowCount="+rowCount);
		
		grid.setAdapter(adapter);
		
	}

	@Override
	public void bindImages() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HotStat hotStat=null;
		if(hotModel!=null){
			hotStat=hotModel.getStat();
		}
		
		Context context = gridContainer.getContext();
		BookItem bi = (BookItem) adapter.getItem(position).getData();
		String bookTitle = bi.getTitle();
		// The source passed on is the simple name of HotSourceTag.
		Intent i = BookDetailsActivity.createIntent(context, bi.getId(), bookTitle, HotSourceTag.class.getSimpleName());
		context.startActivity(i);
		
		if(hotStat!=null){
			BookHotFragment.trackBookClick(hotStat.getSendFromTitle(), bookTitle);
		}
	}
	
	
}
