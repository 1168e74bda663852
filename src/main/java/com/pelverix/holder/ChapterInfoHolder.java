/*
 * Renders one chapter entry of a table of contents: its title, a coin flag for unpaid chapters, a
 * vertical reading-progress bar and a divider. The title color is set in steps, and later steps
 * override earlier ones: first the theme default, then a dimmed color for unbought paid chapters,
 * then a highlight when the ChapterReadState marks the chapter as current. Bind and refresh both
 * run the same method.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import theme.ThemeManager;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ChapterProgressQuery;
import com.pelverix.widget.VerticalProgressBar;

public class ChapterInfoHolder extends BaseViewHolder<ChapterInfo, ChapterReadState> {

    TextView titleText;

    ImageView moneyFlag;

    VerticalProgressBar progressBar;

    TextView divider;

    public ChapterInfoHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void onInitViews(View v) {
        this.titleText = (TextView) find(R.id.item_chapter_info_tv);
        this.moneyFlag = (ImageView) find(R.id.item_chapter_info_iv_money_flag);
        this.progressBar = (VerticalProgressBar) find(R.id.item_chapter_info_progress);
        this.divider = (TextView) find(R.id.item_chapter_info_divider);
    }

    @Override
    protected void onBindItem() {
        bindChapterInfo();
    }

    private void bindChapterInfo() {

        ChapterInfo chapterInfo = getItem().getData();

        StringBuffer tvTitle = new StringBuffer();
        // When online info exists, the online chapter's name is used instead of the local title.
        if (chapterInfo.getOnLineChapterInfo() != null) {
            tvTitle.append(chapterInfo.getOnLineChapterInfo().getName());
        } else {
            tvTitle.append(chapterInfo.getTitle());
        }
        // Night mode means the theme name is exactly "night".
        boolean isNightMode = ThemeManager.getInstance().getThemeName().equals("night");

        // The coin flag and the default color are reset first, so a recycled row drops a previous
        // chapter's paid styling.
        moneyFlag.setVisibility(View.GONE);

        if (isNightMode) {
            titleText.setTextColor(getColor(R.color.col_7b7f82));
        } else {
            titleText.setTextColor(getColor(R.color.col_353C46));
        }

        OnLineChapterInfo onlineChapterInfo = chapterInfo.getOnLineChapterInfo();
        // A paid chapter here has a coin price above 0 and an id that is not yet bought.
        if (onlineChapterInfo != null && onlineChapterInfo.getCoin() > 0 && !BookReadingActivityNew.isChapterBought(onlineChapterInfo.getId())) {
            moneyFlag.setVisibility(View.VISIBLE);
            if (isNightMode) {
                titleText.setTextColor(getColor(R.color.col_4c5054));
            } else {
                titleText.setTextColor(getColor(R.color.col_919191));
            }
        }
        int progress = 0;
        try {
            // Any failure in the progress lookup leaves the progress at 0.
            progress = ChapterProgressQuery.getProgress(chapterInfo.getChapterKey());
        } catch (Exception e) {
        }

        progressBar.setProgress(progress);
        titleText.setText(tvTitle.toString());

        ChapterReadState chapterReadState = getItem().getState();

        // The current-chapter color is set after the paid color. So a current, unbought chapter
        // gets the highlight color while still showing the coin flag.
        if (chapterReadState != null && chapterReadState.isCurrent()) {
            if (isNightMode) {
                titleText.setTextColor(getColor(R.color.col_31588c));
            } else {
                titleText.setTextColor(getColor(R.color.col_529bff));
            }
        }

        // The divider shows unless a state exists and asks to hide it; a null state keeps it
        // visible.
        divider.setVisibility(View.VISIBLE);
        if (chapterReadState != null && !chapterReadState.isShowDivider()) {
            divider.setVisibility(View.GONE);
        }

    }

    private int getColor(int colorId) {
        return getMyContext().getResources().getColor(colorId);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindChapterInfo();
    }

    @Override
    protected void onDestroy() {
        // Only the title view is cleared, so bindChapterInfo must not run after destroy.
        this.titleText = null;
    }
}
