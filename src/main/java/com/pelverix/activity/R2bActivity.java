package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The chapter-purchase screen of an online book: loads the book's chapter list (chapterItems, the
 * reader's table of contents) and buys chapters with gold. The batch-buy panel (batchBuyLayout)
 * closes on a tap outside its options.
 */
public class R2bActivity extends R2aActivity implements View.OnClickListener {

    @InjectView(R.id.act_signle_buy_batch_buy_layout)
    protected View batchBuyLayout;

    protected List<ChapterInfo> chapterItems;

    @Override
    protected int getContentView() {
        return R.layout.act_signle_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchBuyLayout.setOnClickListener(this);
        final Book book = getCurrentBook();
        if (book == null) {
            ToastUtil.show(this, "book is null");
            finish();
            return;
        }
        if (book.getBookType() != Book.BookType.ONLINE) {
            showBuyInfo(book);
            return;
        }
        new BaseTask<List<OnLineChapterInfo>>(this) {
            @Override
            public List<OnLineChapterInfo> call() throws Exception {
                return DownloadOnLineFreeBookTask.loadChapterList(book.getBookID());
            }

            @Override
            protected void onSuccess(List<OnLineChapterInfo> chapters) throws Exception {
                List<ChapterInfo> items = new ArrayList<ChapterInfo>();
                if (chapters != null) {
                    for (OnLineChapterInfo chapter : chapters) {
                        ChapterInfo item = new ChapterInfo();
                        item.setBookID(book.getBookID());
                        item.setTitle(chapter.getName());
                        item.setOnLineChapterInfo(chapter);
                        items.add(item);
                    }
                }
                chapterItems = items;
                showBuyInfo(book);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == batchBuyLayout) {
            hideBatchBuyLayout();
        }
    }

    /**
     * Shows what buying the book costs; called once the book's chapters are known. This screen
     * shows nothing more than its chapter purchase.
     */
    protected void showBuyInfo(Book book) {
    }

    public void hideBatchBuyLayout() {
        batchBuyLayout.setVisibility(View.GONE);
    }

    /**
     * The open-VIP tip under a price: hidden for a VIP user (free time left) or without a book;
     * otherwise it offers VIP, which reads a VIP book free and buys other books at 80%.
     */
    public static void showOpenVipTips(Book book, VipInfo vipInfo, TextView tipsView) {
        if (book == null || (vipInfo != null && vipInfo.getVipFreeTime() > 0)) {
            tipsView.setVisibility(View.GONE);
            return;
        }
        tipsView.setText(book.isVip() ? "开通VIP，本书免费读" : "开通VIP，购书享8折");
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Buys chapters of the current book for coinPrice coins: with buyMode 1 every chapter from
     * startChapterId to the end of chapterItems, otherwise that chapter alone.
     */
    protected void buyChapters(String startChapterId, int coinPrice, int buyMode) {
        List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
        boolean started = false;
        for (ChapterInfo item : chapterItems) {
            OnLineChapterInfo chapter = item.getOnLineChapterInfo();
            if (!started && startChapterId.equals(chapter.getId())) {
                started = true;
            }
            if (started) {
                chapters.add(chapter);
                if (buyMode != 1) {
                    break;
                }
            }
        }
        BatchBuyChapterTask task = new BatchBuyChapterTask(this, getCurrentBook(), chapters, coinPrice) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                if (Boolean.TRUE.equals(o)) {
                    ToastUtil.show(getContext(), "购买成功");
                    onBuySuccess();
                } else {
                    ToastUtil.show(getContext(), "购买失败");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof OperationCanceledException) {
                } else if (e instanceof GoldCoinTooLittleException) {
                    onGoldNotEnough();
                } else {
                    super.onException(e);
                }
            }
        };
        task.execute();
    }

    /**
     * The purchase is done: the screen closes with RESULT_OK so the reader shows what was bought.
     */
    protected void onBuySuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
