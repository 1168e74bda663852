/*
 * Lists books page by page in a pull-to-refresh list, picking the source from what the intent
 * carries. A Rank, which also stands for ap-id columns, goes to RankBookTask. A Special, used for
 * lists by id, goes to SeriesBooksTask. A BookTag, used for tags and hot types, and a "keyword"
 * extra both go to BookService through PageLoad. loadPage checks these in that order. Each path
 * calls showBooks with a successful page, then loadFinished, which clears the `loading` flag that
 * keeps page requests to one at a time. Pages start at 1: page 1 replaces the list, and an empty
 * page stops further bottom loads.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.RankBookTask;
import com.pelverix.task.SeriesBooksTask;

import java.util.List;

import api.BookService;
import roboguice.inject.InjectView;

/**
 * A list of books: a rank, a list by id or by ap id, a tag, a series, a hot type or a search by keyword.
 * Each is listed page by page; a tap opens the book's details.
 */
public class BookListActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener {

    @Inject
    BookService bookService;

    @InjectView(R.id.act_book_list_view)
    PullToRefreshListView listView;

    @InjectView(R.id.act_book_list_empty_tv)
    View emptyView;

    private BookListAdapter adapter;

    /**
     * The page last shown, even if it came back empty.
     */
    private int pageIndex = 1;

    private boolean loading = false;

    /**
     * Set when a page comes back null or empty; after that only a top refresh loads again.
     */
    private boolean reachedEnd = false;

    public static Intent getRankIntent(Context context, Rank rank) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, rank);
        return intent;
    }

    /** A list by id is a series. */
    public static Intent getIdListIntent(Context context, String listId) {
        // A Special with the list id and no name, so the title comes from the "title" extra when
        // one is given.
        return createIntent(context, new Special(listId, null));
    }

    public static Intent getTitledListIntent(Context context, String listId, String title) {
        Intent intent = getIdListIntent(context, listId);
        intent.putExtra("title", title);
        return intent;
    }

    /** A list by ap id is a column: a rank of service books. */
    public static Intent getApIdListIntent(Context context, String apId, String title) {
        Rank rank = new Rank();
        rank.setID(apId);
        rank.setIsServices("1");
        rank.setRankName(title);
        return getRankIntent(context, rank);
    }

    public static Intent getTagIntent(Context context, BookTag tag) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, tag);
        return intent;
    }

    /** The books found for a keyword, such as a book title. */
    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("keyword", keyword);
        // The keyword also serves as the screen's title.
        intent.putExtra("title", keyword);
        return intent;
    }

    public static Intent createIntent(Context context, Special special) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, special);
        return intent;
    }

    /** A hot type is a tag. */
    public static Intent createHotTypeIntent(Context context, String tagId, String tagName) {
        BookTag tag = new BookTag();
        tag.setTagID(tagId);
        tag.setTagName(tagName);
        return getTagIntent(context, tag);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    /** The title given, else the name of the rank, tag or series listed. */
    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        Object data = getExtraData();
        // A "title" extra wins; otherwise the name comes from the rank, tag or series; otherwise
        // the default title is used.
        if (StringUtil.isEmpty(title) && data instanceof Rank) {
            title = ((Rank) data).getRankName();
        } else if (StringUtil.isEmpty(title) && data instanceof BookTag) {
            title = ((BookTag) data).getTagName();
        } else if (StringUtil.isEmpty(title) && data instanceof Special) {
            title = ((Special) data).getSeriesName();
        }
        return new ActionBarMenu(StringUtil.isEmpty(title) ? "书籍列表" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        loadPage(1);
    }

    @Override
    public void onTopRefresh() {
        loadPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        // No load is started at the end of the list or while a page is loading.
        if (reachedEnd || loading) {
            return false;
        }
        loadPage(pageIndex + 1);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows hold Books or BookItems, depending on the source. A Book opens with the book passed
        // along; a BookItem opens by id.
        Object data = parent.getItemAtPosition(position);
        if (data instanceof Book) {
            BookDetailsActivity.open((Book) data, this);
        } else if (data instanceof BookItem) {
            BookItem item = (BookItem) data;
            startActivity(BookDetailsActivity.createIntent(this, item.getId(), item.getTitle(), tag));
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the activity is torn down.
        adapter.release();
        super.onDestroy();
    }

    /** Loads a page of a rank, a series, a tag or a keyword search; screens that list other books override it. */
    protected void loadPage(final int page) {
        // With no Rank, Special or BookTag and no keyword, nothing loads and `loading` stays
        // false.
        Object data = getExtraData();
        final String keyword = getIntent().getStringExtra("keyword");
        if (loading) {
            return;
        }
        // A Rank is checked first, so it wins over a keyword that is also given.
        if (data instanceof Rank) {
            loading = true;
            new RankBookTask(this, (Rank) data, page) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    showBooks(getPage(), (List<?>) t);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadFinished();
                }
            }.execute();
        } else if (data instanceof Special) {
            loading = true;
            new SeriesBooksTask(this, (Special) data, page) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    showBooks(getPage(), (List<?>) t);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadFinished();
                }
            }.execute();
        } else if (data instanceof BookTag) {
            loading = true;
            final String tagId = ((BookTag) data).getTagID();
            new PageLoad(page) {
                @Override
                public List<BookItem> call() throws Exception {
                    // `page` is final, so the task's call can use it.
                    return bookService.getTagBooks(tagId, page);
                }
            }.execute();
        } else if (StringUtil.isNotEmpty(keyword)) {
            loading = true;
            new PageLoad(page) {
                @Override
                public List<Book> call() throws Exception {
                    return bookService.searchBooks(keyword, page);
                }
            }.execute();
        }
    }

    /** Loads one page of the list: its books are shown, and the loading ends however it went. */
    protected abstract class PageLoad extends BaseTask<List<?>> {

        /**
         * The page that was asked for; it is handed to showBooks, so page 1 clears the list.
         */
        private final int page;

        PageLoad(int page) {
            super(BookListActivity.this);
            this.page = page;
        }

        @Override
        protected void onSuccess(List<?> books) throws Exception {
            showBooks(page, books);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            loadFinished();
        }
    }

    /** An empty page ends the list. */
    protected void showBooks(int page, List<?> books) {
        // A null or empty page sets reachedEnd, and onBottomRefresh then refuses to load more.
        reachedEnd = books == null || books.isEmpty();
        if (page == 1) {
            adapter.clearItems();
        }
        if (books != null) {
            for (Object book : books) {
                adapter.addItem(book);
            }
        }
        // Set even for an empty page: after pages 1 to 3 are shown, an empty page 4 makes
        // pageIndex 4 and ends the list until a top refresh.
        pageIndex = page;
        adapter.notifyDataSetChanged();
    }

    /** A list left without books shows that it is empty. */
    protected void loadFinished() {
        listView.setTopRefreshComplete();
        listView.setBottomRefreshComplete();
        loading = false;
        // Runs after every load, even a failed one, so the empty view follows whatever the adapter
        // holds.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
