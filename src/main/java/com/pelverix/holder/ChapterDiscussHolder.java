package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.UserItem;
import com.pelverix.util.ColorSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import api.ApiClient;

/**
 * Row of the chapter discussion list: one discussion's writer, time and text with its reply and praise counts.
 */
public class ChapterDiscussHolder extends BaseCategoryHolder {

    private CircleImageView avatarImage;

    private TextView nameText;

    private TextView timeText;

    private ExpandableSpanTextView contentText;

    private TextView countsText;

    private ColorSpanUtil textFormatter = new ColorSpanUtil();

    public ChapterDiscussHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void initViews(View v) {
        avatarImage = (CircleImageView) findView(R.id.layout_comment_banner_icon_id);
        nameText = (TextView) findView(R.id.layout_comment_banner_name_id);
        timeText = (TextView) findView(R.id.layout_comment_banner_extra_id);
        contentText = (ExpandableSpanTextView) findView(R.id.item_book_club_special_list_content);
        countsText = (TextView) findView(R.id.item_chapter_discuss_counts);
        findView(R.id.layout_comment_banner_rating_id).setVisibility(View.GONE);
    }

    @Override
    protected void bindData() {
        DiscussResult discuss = (DiscussResult) getItem().getData();
        UserItem user = discuss.getUser();
        nameText.setText(user.getNick());
        ColorSpanUtil.setTimeText(discuss.getDateMills(), timeText);
        textFormatter.setSpanText(StringUtil.decode(discuss.getContent()), null, null, contentText);
        countsText.setText(discuss.getReplyCount() + " 回复  " + discuss.getPraiseCount() + " 赞");
        if (StringUtil.isEmpty(user.getIcon())) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            com.pelverix.util.ImageLoader.displayImage(ApiClient.getCdnUrl(user.getIcon()), user, avatarImage);
        }
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRefreshView() {
    }
}
