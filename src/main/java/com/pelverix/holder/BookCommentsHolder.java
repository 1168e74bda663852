/*
 * Binds a stored book comment to a row: the user id text, the URL-decoded comment body, a
 * shortened time string and a five-star rating derived from the stored score. Binding and
 * refreshing both run bindData.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.model.Comments;
import com.pelverix.util.ColorSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * 书籍评论holder
 *
 */
public class BookCommentsHolder extends BaseViewHolder<Comments, Void> {

    CircleImageView avatarImage;

    TextView userIdText;

    ExpandableSpanTextView contentText;

    TextView timeText;

    RatingBar ratingBar;


    private ColorSpanUtil textFormatter = new ColorSpanUtil();

    private final String tag = BookCommentsHolder.class.getSimpleName();

    public BookCommentsHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void onInitViews(View v) {
        this.avatarImage = (CircleImageView) find(R.id.item_book_comments_image);
        this.userIdText = (TextView) find(R.id.item_book_comments_userid);
        this.contentText = (ExpandableSpanTextView) find(R.id.item_book_comments_content);
        this.timeText = (TextView) find(R.id.item_book_comments_time);
        this.ratingBar = (RatingBar) find(R.id.item_book_comments_rating_bar);
    }

    @Override
    protected void onBindItem() {
        bindData();
        bindFooter();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    /**
     * Clears three view fields, so bindData must not run again on this holder after destroy.
     */
    @Override
    protected void onDestroy() {
        userIdText = null;
        contentText = null;
        ratingBar = null;
    }

    private void bindData() {
        Comments comment = getItem().getData();
        this.userIdText.setText(comment.getBookCommentsByUserID());
        String content = comment.getBookComments();
        try {
            // Decodes with the platform default charset. If decoding throws, the raw text is shown
            // instead.
            content = URLDecoder.decode(content, Charset.defaultCharset().name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        textFormatter.setSpanText(content, null, null, contentText);
        String time = comment.getBookCommentsDate();
        // Only values whose trimmed length is at least 10 are cut, to their first 10 characters,
        // so a 19-character value keeps 10. Null or shorter values are shown as they are.
        if (time != null && time.trim().length() >= 10) {
            time = time.substring(0, 10);
        }
        this.timeText.setText(time);

        this.ratingBar.setNumStars(5);
        // The score is halved as a float, so a score of 7 shows as 3.5 of 5 stars.
        float rating = comment.getBookRating() * 1.0f / 2;
        this.ratingBar.setRating(rating);
    }

    private void bindFooter() {

    }

}
