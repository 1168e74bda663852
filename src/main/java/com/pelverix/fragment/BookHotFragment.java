package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.HotSourceTag;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotStat;
import com.pelverix.task.pv.HotBookCategoryTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;

import java.util.List;

import api.BookService;
import roboguice.inject.InjectView;

/**
 * The store page of the main screen: the store's cards for the reader's preference (in HotActivity, for
 * its "hobby_id" argument), loaded from the server when the page is made (again when its error layer is
 * tapped). A tap on a book row opens the book's details.
 */
public class BookHotFragment extends SuperFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_hot_lv)
    ListView listView;

    private HotAdapter adapter;

    /** The reading preference whose cards are shown. */
    private int channel;

    @Override
    protected int getContentView() {
        return R.layout.fg_hot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channel = getArguments() == null ? UserUtil.getPerfId() : getArguments().getInt("hobby_id");
        adapter = new HotAdapter(getActivity(), channel);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCards();
    }

    @Override
    protected void reloadPendingUrl() {
        super.reloadPendingUrl();
        loadCards();
    }

    private void loadCards() {
        new BaseTask<List<HotModel>>(getActivity()) {
            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            public List<HotModel> call() throws Exception {
                return new BookService().getHotCards(channel);
            }

            @Override
            protected void onSuccess(List<HotModel> cards) throws Exception {
                super.onSuccess(cards);
                if (!isAdded()) {
                    return;
                }
                adapter.setCards(cards);
                if (adapter.isEmpty()) {
                    showEmptyLayout("书城暂无内容", "");
                } else {
                    hideStatusLayout();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (isAdded()) {
                    showErrorLayout(e);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = adapter.getItem(position);
        if (!(data instanceof Book)) {
            return;
        }
        Book book = (Book) data;
        startActivity(BookDetailsActivity.createIntent(getActivity(), book.getBookID(), book.getBookTitle(),
                HotSourceTag.class.getSimpleName()));
        HotStat stat = adapter.getCard(position).getStat();
        if (stat != null) {
            trackBookClick(stat.getSendFromTitle(), book.getBookTitle());
        }
        // the store's category is the reading preference its cards are for; the location is the card's section
        new HotBookCategoryTask(getActivity(), book.getBookID(), String.valueOf(channel),
                stat == null ? null : stat.getSendFromTitle()) {
            @Override
            protected boolean showLoading() {
                return false;
            }
        }.execute();
    }

    /** Counts a tap on a book of a store section: the section's title is the event, the book's title its label. */
    public static void trackBookClick(String fromTitle, String bookTitle) {
        AnalyticsUtil.onEvent(fromTitle, bookTitle);
    }
}
