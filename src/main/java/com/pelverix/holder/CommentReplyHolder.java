/*
 * Binds reply rows of several data shapes into one shared avatar, nick, time and content layout.
 * bindData picks one binder per data type and stores that row's author id for the avatar click. It
 * also registers this holder as the content view's highlight listener. Night mode and search are
 * set through setters. The night flag is read only in initViews, while the search flag is read
 * each time highlight text is clicked.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.WebViewAllIntentSearchActivity;
import com.pelverix.model.BookPostReplyItem;
import com.pelverix.model.CommentReplyItem;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.UserItem;
import com.pelverix.util.ColorSpanUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import api.ApiClient;

/**
 * Reply row used for three data types: comment replies, book post replies and discussion list
 * entries, and the row of a chapter's discussion. Each type is bound to the same avatar, name, time and
 * content views.
 */
public class CommentReplyHolder extends BaseCategoryHolder implements ExpandableSpanTextView.OnHighlightTextListener {

    private CircleImageView avatarImage;

    private TextView nameText;

    private TextView timeText;

    private ExpandableSpanTextView contentText;

    /**
     * Read only in initViews, so it has to be true before the views are initialized for the night
     * colors to apply.
     */
    private boolean nightMode = false;

    /**
     * Read on each highlight click. When false, all clicked text goes to the book list.
     */
    private boolean searchEnabled = false;

    private ColorSpanUtil textFormatter = new ColorSpanUtil();

    /**
     * Author id of the last bound item; the avatar click handler reads it when the avatar is
     * clicked.
     */
    private String replyUserId;

    public CommentReplyHolder(View v, Context context) {
        super(v, context);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    @Override
    protected void initViews(View v) {
        avatarImage = (CircleImageView) findView(R.id.layout_comment_banner_icon_id);
        nameText = (TextView) findView(R.id.layout_comment_banner_name_id);
        timeText = (TextView) findView(R.id.layout_comment_banner_extra_id);
        contentText = (ExpandableSpanTextView) findView(R.id.item_book_club_special_list_content);

        findView(R.id.layout_comment_banner_rating_id).setVisibility(View.GONE);
        // Night styling is only ever added here, never removed, so a holder initialized without it
        // keeps the day colors.
        if (nightMode) {
            textFormatter.setNightMode(nightMode);
            avatarImage.setAlpha(0.22f);
            timeText.setTextColor(0xFF353C46);
            contentText.setBackgroundColor(0xFF101418);
            findView(R.id.layout_comment_banner_layout).setBackgroundColor(0xFF101418);
        }
    }

    @Override
    protected void bindData() {
        Object objItem = getItem().getData();

        if (objItem != null) {
            // The time is cleared first, so an item of none of the handled types shows no time
            // left over from an earlier row.
            timeText.setText("");
            contentText.setOnHighlightTextListener(this);
            if (objItem instanceof CommentReplyItem) {
                CommentReplyItem item = (CommentReplyItem) objItem;
                bindCommentReply(item);
                replyUserId = item.getUser().getId();
            } else if (objItem instanceof BookPostReplyItem) {
                BookPostReplyItem item = (BookPostReplyItem) objItem;
                bindBookPostReply(item);
                replyUserId = item.getUser().getId();
            } else if (objItem instanceof DiscussResult.ListEntity) {
                DiscussResult.ListEntity item = (DiscussResult.ListEntity) objItem;
                bindListEntity(item);
                // For list entities, the id stored is the reply user's, not the followed user's.
                replyUserId = item.getReplyUser().getId();
            } else if (objItem instanceof DiscussResult) {
                DiscussResult item = (DiscussResult) objItem;
                bindDiscuss(item);
                replyUserId = item.getUser().getId();
            }

            // The click handler reads the field when clicked, so it opens the user id from the
            // latest bind. The profile opens only when the app config value getOpenPersonHomePage is 1.
            if (!StringUtil.isEmpty(replyUserId)) {
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserUtil.getUmengAllConfig().getOpenPersonHomePage() == 1) {
                            getContext().startActivity(PersonHomePageActivityNew.createIntent(getContext(), replyUserId));
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onHighlightTextReady(String originalText, String newText) {
        // Once highlighting is ready, asks the item to refresh this row's content view.
        getItem().notifyItemViewChanged(contentText, position);
    }

    @Override
    public void onHighlightTextClick(String text) {
        // Text starting with 《 goes to the book list; other text goes to web search only when
        // searchEnabled. The first and last characters are dropped, so 《abc》 becomes abc.
        if (searchEnabled && !text.startsWith("《")) {
            getContext().startActivity(WebViewAllIntentSearchActivity.createIntent(getContext(), text.substring(1, text.length() - 1)));
        } else {
            getContext().startActivity(BookListActivity.createIntent(getContext(), text.substring(1, text.length() - 1)));
        }
    }

    /**
     * Post replies use the intro text and the add time. The floor user's id and nick are passed to
     * the span formatter as the reply target.
     */
    private void bindBookPostReply(BookPostReplyItem item) {
        UserItem reply = item.getUser();
        UserItem replyTo = item.getFloorUser();
        String userNick = reply.getNick();
        nameText.setText(userNick);
        ColorSpanUtil.setTimeText(item.getAddTimeMills(), timeText);
        textFormatter.setSpanText(StringUtil.decode(item.getIntro()), replyTo.getId(), replyTo.getNick(), contentText);

        String iconUrl = reply.getIcon();
        if (StringUtil.isEmpty(iconUrl)) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            com.pelverix.util.ImageLoader.displayImage(ApiClient.getCdnUrl(iconUrl), reply, avatarImage);
        }
    }

    /**
     * Same steps as the post reply binder, but using the content text and the date.
     */
    private void bindCommentReply(CommentReplyItem item) {
        UserItem reply = item.getUser();
        UserItem replyTo = item.getFloorUser();
        String userNick = reply.getNick();
        nameText.setText(userNick);
        ColorSpanUtil.setTimeText(item.getDateMills(), timeText);
        textFormatter.setSpanText(StringUtil.decode(item.getContent()), replyTo.getId(), replyTo.getNick(), contentText);

        String iconUrl = reply.getIcon();
        if (StringUtil.isEmpty(iconUrl)) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            com.pelverix.util.ImageLoader.displayImage(ApiClient.getCdnUrl(iconUrl), reply, avatarImage);
        }
    }

    /** A chapter's discussion: its writer, time and text. */
    private void bindDiscuss(DiscussResult item) {
        UserItem user = item.getUser();
        nameText.setText(user.getNick());
        ColorSpanUtil.setTimeText(item.getDateMills(), timeText);
        // Unlike the reply binders, this passes a null id and nick to the span formatter.
        textFormatter.setSpanText(StringUtil.decode(item.getContent()), null, null, contentText);
        if (StringUtil.isEmpty(user.getIcon())) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            com.pelverix.util.ImageLoader.displayImage(ApiClient.getCdnUrl(user.getIcon()), user, avatarImage);
        }
    }

    /**
     * The reply user is the author shown, and the follow user is passed as the reply target.
     */
    private void bindListEntity(DiscussResult.ListEntity item) {
        UserItem reply = item.getReplyUser();
        UserItem replyTo = item.getFollowUser();
        String userNick = reply.getNick();
        nameText.setText(userNick);
        ColorSpanUtil.setTimeText(item.getDateMills(), timeText);
        textFormatter.setSpanText(StringUtil.decode(item.getContent()), replyTo.getId(), replyTo.getNick(), contentText);

        String iconUrl = reply.getIcon();
        if (StringUtil.isEmpty(iconUrl)) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            com.pelverix.util.ImageLoader.displayImage(ApiClient.getCdnUrl(iconUrl), reply, avatarImage);
        }
    }

}
