package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.CommentReplyAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.task.CommentReplyTask;
import com.pelverix.task.PostReplyTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * One discussion with its replies: a book review, a chapter review, a book club post or a comment in a book's
 * club. "from" names the place that opened it. The replies of a post or of a club comment are listed page by page.
 */
public class DiscussDetailActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    private CommentReplyAdapter adapter;

    private int pageIndex = 1;

    private boolean loading = false;

    private boolean reachedEnd = false;

    public static Intent getBookReviewIntent(Context context, String reviewId, String title, String from) {
        return buildIntent(context, "book_review", reviewId, title, from);
    }

    public static Intent getChapterReviewIntent(Context context, String reviewId, String title, String from) {
        return buildIntent(context, "chapter_review", reviewId, title, from);
    }

    /** A post of the book club (书荒互助). */
    public static Intent createIntent(Context context, String postId, String from) {
        return buildIntent(context, "post", postId, "书荒互助", from);
    }

    /** A comment in the club of a book. */
    public static Intent createIntent(Context context, String commentId, String clubId, String from) {
        Intent intent = buildIntent(context, "club_comment", commentId, "书籍评论", from);
        intent.putExtra("club_id", clubId);
        return intent;
    }

    private static Intent buildIntent(Context context, String discussType, String id, String title, String from) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        intent.putExtra("discuss_type", discussType);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommentReplyAdapter(this);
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
        if (reachedEnd) {
            return false;
        }
        loadPage(pageIndex + 1);
        return true;
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }

    /** Loads a page of the replies of a post or of a club comment; book and chapter reviews list none here. */
    private void loadPage(int page) {
        String type = getIntent().getStringExtra("discuss_type");
        String id = getIntent().getStringExtra("id");
        if (loading) {
            return;
        }
        if ("post".equals(type)) {
            loading = true;
            new PostReplyTask(this, id, page) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    BookPostReply result = (BookPostReply) t;
                    showReplies(getPage(), result.getReplies(), result.isEnd());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadFinished();
                }
            }.execute();
        } else if ("club_comment".equals(type)) {
            loading = true;
            new CommentReplyTask(this, id, page) {
                @Override
                protected void onSuccess(CommentReplyNew result) throws Exception {
                    showReplies(getPage(), result.getReplies(), result.isEnd());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadFinished();
                }
            }.execute();
        }
    }

    private void showReplies(int page, List<?> replies, boolean end) {
        reachedEnd = end;
        if (page == 1) {
            adapter.clearItems();
        }
        if (replies != null) {
            for (Object reply : replies) {
                adapter.addItem(reply);
            }
        }
        pageIndex = page;
        adapter.notifyDataSetChanged();
    }

    private void loadFinished() {
        listView.setTopRefreshComplete();
        listView.setBottomRefreshComplete();
        loading = false;
    }
}
