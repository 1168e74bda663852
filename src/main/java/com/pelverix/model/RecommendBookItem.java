/*
 * A stacked-card item for a recommended book. Each getView call inflates the recommend layout and
 * shows the title, the recommend text and a cover image loaded from its CDN URL. It tags the view
 * with a ViewHolder that holds the item's index and its love and delete views, and forwards clicks
 * to the listener. The index is not a constructor argument and must be set with setIndex.
 */
package com.pelverix.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import com.pelverix.R;
import com.pelverix.util.ImageLoader;
import com.pelverix.widget.cardview.StacksCardViewItem;

/**
 * 书籍推荐列表项;
 */
public class RecommendBookItem extends StacksCardViewItem {

    private String bookId;

    private String title;

    /**
     * Stays 0 until setIndex is called; getView copies it into the ViewHolder.
     */
    private int index;

    private int readPeopleCount;

    private String bookCover;

    private String bookName;

    private String recommendTxt;

    private int subScript;

    private OnStacksCardViewItemClickListener mOnStacksCardViewItemClickListener;

    public RecommendBookItem(Context context,String bookId,String title,int readPeopleCount,String bookCover,String bookName,String recommendTxt,int subScript,
                             OnStacksCardViewItemClickListener mOnStacksCardViewItemClickListener){
        super(context);
        this.bookId=bookId;
        this.title=title;
        this.readPeopleCount=readPeopleCount;
        this.bookCover=bookCover;
        this.bookName=bookName;
        this.recommendTxt=recommendTxt;
        this.subScript=subScript;
        this.mOnStacksCardViewItemClickListener=mOnStacksCardViewItemClickListener;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Always inflates a new view and never reuses convertView, so each call returns fresh
        // views.
        View retView = View.inflate(mContext, R.layout.item_bf_recommend, null);
        ImageView imageIV = (ImageView) retView.findViewById(R.id.item_bf_recommend_iv);

        TextView tvBookName=(TextView)retView.findViewById(R.id.item_bf_recommend_tv);
        TextView tvBookRecommend=(TextView)retView.findViewById(R.id.item_bf_recommend_desc);

        TextView ivLove = (TextView) retView.findViewById(R.id.iv_love);
        TextView ivDel = (TextView) retView.findViewById(R.id.iv_del);

        ViewHolder viewHolder=new ViewHolder();
        viewHolder.ivDel=ivDel;
        viewHolder.ivLove=ivLove;
        // The index is copied when the view is built, so a later setIndex does not change views
        // that were already returned.
        viewHolder.dataIndex=index;
        retView.setTag(viewHolder);
        retView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnStacksCardViewItemClickListener!=null){
                    // A null listener makes clicks do nothing. The title is passed as the
                    // listener's bookName argument.
                    mOnStacksCardViewItemClickListener.onCardItemClick(bookId,title);
                }
            }
        });

        tvBookName.setText(title);
        tvBookRecommend.setText(recommendTxt);

        // The cover path becomes a CDN URL, which is given twice to ImageLoader together with
        // ic_book_default.
        String cdnUrl= ApiClient.getCdnUrl(bookCover);

        ImageLoader.displayImage(cdnUrl, cdnUrl, imageIV, R.drawable.ic_book_default);

        return retView;
    }

    public String getBookId() {
        return bookId;
    }

    public interface OnStacksCardViewItemClickListener{
        void onCardItemClick(String bookId,String bookName);
    }

    /**
     * Attached as the card view's tag so code holding only the view can reach its index and its
     * love and delete views.
     */
    public static class ViewHolder{
        public int dataIndex;
        public TextView ivLove;
        public TextView ivDel;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
