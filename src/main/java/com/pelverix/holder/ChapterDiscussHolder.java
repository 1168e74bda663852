package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DiscussResult;

/**
 * Row of the chapter discussion list: one discussion drawn as a reply row, with its reply and praise counts.
 */
public class ChapterDiscussHolder extends CommentReplyHolder {

    private TextView countsText;

    public ChapterDiscussHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        countsText = (TextView) findView(R.id.item_chapter_discuss_counts);
    }

    @Override
    protected void bindData() {
        super.bindData();
        DiscussResult discuss = (DiscussResult) getItem().getData();
        countsText.setText(discuss.getReplyCount() + " 回复  " + discuss.getPraiseCount() + " 赞");
    }
}
