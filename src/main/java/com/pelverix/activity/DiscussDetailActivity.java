package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * One discussion with its replies: a book review, a chapter review, a book club post or a comment in a book's
 * club. "from" names the place that opened it.
 */
public class DiscussDetailActivity extends SupperActivity {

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
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }
}
