/*
 * Shows a section header in a chapter discussion list. It chooses between a hot-topic header and a
 * normal header with a divider line by the exact title text.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.StringItem;

public class ChapterDiscussTitleHolder extends BaseCategoryHolder {

    private TextView hotTitleText;
    private TextView normalTitleText;
    private TextView normalTitleLine;

    private LinearLayout normalTitleLayout;
    private LinearLayout hotTitleLayout;

    public ChapterDiscussTitleHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void initViews(View v) {
        normalTitleText = (TextView) findView(R.id.id_chapter_discuss_title_tv);
        hotTitleText = (TextView) findView(R.id.id_chapter_discuss_title_tv_hot);
        normalTitleLayout = (LinearLayout) findView(R.id.id_chapter_discuss_title_normal);
        hotTitleLayout = (LinearLayout) findView(R.id.id_chapter_discuss_title_hot);
        normalTitleLine = (TextView) findView(R.id.id_chapter_discuss_title_normal_line_b);
    }

    @Override
    protected void bindData() {
        // The data must be a StringItem with a non-null string, because the cast and the equals
        // call are not checked.
        StringItem stringItem = (StringItem) getItem().getData();
        String title = stringItem.getStr();
        // Only this exact string selects the hot header. Each branch sets all three visibilities,
        // so a recycled row never shows both headers.
        if (title.equals("热门话题")) {
            normalTitleLine.setVisibility(View.GONE);
            normalTitleLayout.setVisibility(View.GONE);
            hotTitleLayout.setVisibility(View.VISIBLE);

            hotTitleText.setText(title);
        } else {
            hotTitleLayout.setVisibility(View.GONE);
            normalTitleLayout.setVisibility(View.VISIBLE);
            normalTitleLine.setVisibility(View.VISIBLE);

            normalTitleText.setText(title);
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


}
