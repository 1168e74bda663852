/*
 * Lists the selected book reviews page by page in a pull-to-refresh list, fed by BookReviewTask. A
 * pull at the top reloads page 1. Reaching the bottom asks for the page after the last one that
 * brought rows, until an empty page marks the end. The `loading` flag lets one request run at a
 * time; onFinally clears it whichever way the task ended and also stops both refresh indicators.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.ItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookCommentHolder2;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.task.BookReviewTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The selected book reviews and recommendations, listed page by page, each row a {@link BookCommentHolder2}.
 */
public class BookCommentBoutiqueActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    private ItemAdapter<BookCommentItem, Void> adapter;

    /**
     * The last page that came back with rows; a bottom refresh asks for pageIndex + 1.
     */
    private int pageIndex = 1;

    private boolean loading = false;

    /**
     * Set when a page comes back null or empty, and cleared by the next page that brings rows,
     * such as page 1 from a top refresh.
     */
    private boolean reachedEnd = false;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书评书荐");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ItemAdapter<BookCommentItem, Void>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_book_comment_boutique, parent, false);
                    // Each inflated row gets one holder, kept in its tag and reused when the row
                    // is recycled as convertView.
                    view.setTag(new BookCommentHolder2(view, BookCommentBoutiqueActivity.this));
                }
                ((BookCommentHolder2) view.getTag()).bind(getItem(position), position);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadPage(1);
    }

    @Override
    public void onTopRefresh() {
        loadPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        // Once the end is reached, no request is started.
        if (reachedEnd) {
            return false;
        }
        loadPage(pageIndex + 1);
        return true;
    }

    private void loadPage(int page) {
        // A call while a page is loading is dropped, so a top pull during a bottom load does
        // nothing; onBottomRefresh still returns true then.
        if (loading) {
            return;
        }
        loading = true;
        new BookReviewTask(this, page) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                super.onSuccess(t);
                List<BookReviewInfo> reviews = (List<BookReviewInfo>) t;
                reachedEnd = reviews == null || reviews.isEmpty();
                // Page 1 replaces the list, even when it comes back empty, which leaves the list
                // blank.
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                // An empty page leaves pageIndex alone: after pages 1 to 3, an empty page 4 keeps
                // pageIndex at 3 and sets reachedEnd.
                if (!reachedEnd) {
                    pageIndex = getPage();
                    for (BookReviewInfo review : reviews) {
                        adapter.addItem(review, null);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                loading = false;
            }
        }.execute();
    }
}
