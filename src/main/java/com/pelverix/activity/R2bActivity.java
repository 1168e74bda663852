package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ItemAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.BatchBuyHolder;
import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The chapter-purchase screen of an online book: loads the book's chapter list (chapterItems, the
 * reader's table of contents) and buys chapters with gold. Once they are known, the batch-buy panel
 * (batchBuyLayout) offers the choices of BATCH_COUNTS; it closes on a tap outside its options.
 */
public class R2bActivity extends R2aActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** The batch-buy choices: the next 10, 40 or 100 chapters from the reading position; 0 the whole book. */
    private static final int[] BATCH_COUNTS = {10, 40, 100, 0};

    @InjectView(R.id.act_signle_buy_batch_buy_layout)
    protected View batchBuyLayout;

    protected List<ChapterInfo> chapterItems;

    private BatchBuyAdapter batchAdapter;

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
                showBatchBuyOptions();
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

    /** Opens the batch-buy panel, each choice with the VIP badge while the user's VIP discount lasts. */
    protected void showBatchBuyOptions() {
        if (batchAdapter == null) {
            View panel = getLayoutInflater().inflate(R.layout.layout_batch_buy_options, (ViewGroup) batchBuyLayout, false);
            ((ViewGroup) batchBuyLayout).addView(panel);
            ListView list = (ListView) panel.findViewById(R.id.layout_batch_buy_options_list);
            batchAdapter = new BatchBuyAdapter();
            list.setAdapter(batchAdapter);
            list.setOnItemClickListener(this);
        }
        VipInfo vipInfo = UserUtil.getVipInfo();
        batchAdapter.clearItems();
        for (int count : BATCH_COUNTS) {
            BatchBuyState state = new BatchBuyState();
            state.setDiscountShown(vipInfo != null && vipInfo.getVipFreeTime() > 0);
            BatchBuyItem item = new BatchBuyItem(count > 0 ? "后" + count + "章" : "全本购买", 0);
            batchAdapter.addItem(item, state);
        }
        batchAdapter.notifyDataSetChanged();
        batchBuyLayout.setVisibility(View.VISIBLE);
    }

    /** A choice is marked and bought: the whole book through showBuyInfo, else the next chapters. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < batchAdapter.getCount(); i++) {
            batchAdapter.getItem(i).getState().setSelected(i == position);
        }
        batchAdapter.notifyDataSetChanged();
        if (BATCH_COUNTS[position] == 0) {
            showBuyInfo(getCurrentBook());
        } else {
            buyNextChapters(BATCH_COUNTS[position]);
        }
    }

    /** The user's reading position in the book; none here (the first chapter). */
    protected ReadRecord loadReadRecord() {
        return null;
    }

    /** Buys count chapters from the reading position (fewer at the book's end) for the sum of their prices. */
    protected void buyNextChapters(int count) {
        ReadRecord record = loadReadRecord();
        int start = record == null ? 0 : record.getChapterIndex();
        if (chapterItems == null || start >= chapterItems.size()) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }
        List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
        int price = 0;
        for (int i = start; i < chapterItems.size() && chapters.size() < count; i++) {
            OnLineChapterInfo chapter = chapterItems.get(i).getOnLineChapterInfo();
            chapters.add(chapter);
            price += chapter.getCoin();
        }
        hideBatchBuyLayout();
        buyChapterList(chapters, price);
    }

    /**
     * The open-VIP tip under a price, only where VIP applies (a VIP book, which a VIP reads free,
     * as getChapterState has it): hidden for other books, for a VIP user (free time left) or
     * without a book.
     */
    public static void showOpenVipTips(Book book, VipInfo vipInfo, TextView tipsView) {
        if (book == null || !book.isVip() || (vipInfo != null && vipInfo.getVipFreeTime() > 0)) {
            tipsView.setVisibility(View.GONE);
            return;
        }
        tipsView.setText("开通VIP，本书免费读");
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Buys chapters of the current book for coinPrice coins: with buyMode 1 the whole book (every
     * chapter from startChapterId to the end of chapterItems), sent as BatchBuyChapterTask sends a
     * book sold whole (buyAll, its 全本购买), so it costs the book's price; otherwise that chapter alone.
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
        Book book = getCurrentBook();
        boolean soldWhole = book.isNeedBuyAll();
        book.setNeedBuyAll(soldWhole || buyMode == 1);
        buyChapterList(chapters, coinPrice);
        book.setNeedBuyAll(soldWhole);
    }

    /** Buys the chapters for coinPrice coins with a BatchBuyChapterTask. */
    private void buyChapterList(List<OnLineChapterInfo> chapters, int coinPrice) {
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

    /** The rows of the batch-buy panel, each shown by a BatchBuyHolder. */
    private class BatchBuyAdapter extends ItemAdapter<BatchBuyItem, BatchBuyState> {

        BatchBuyAdapter() {
            super(R2bActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_batch_buy, parent, false);
                convertView.setTag(new BatchBuyHolder(convertView, R2bActivity.this));
            }
            ((BatchBuyHolder) convertView.getTag()).bind(getItem(position), position);
            return convertView;
        }
    }
}
