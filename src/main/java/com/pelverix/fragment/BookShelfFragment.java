package com.pelverix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The book shelf tab: the titles of the books on the shelf (the shelf's own screen comes later). It reloads when
 * told that the shelf changed ({@link #refresh}, {@link #refreshShelf}, the events of opening a book bag and of
 * returning to the shelf); a change while it is not in front, or one announced by {@link #markNeedRefresh()},
 * reloads it when it is shown again.
 */
public class BookShelfFragment extends SuperFragment {

    /** The code of the reload event sent by refresh (events reach only this fragment's location). */
    private static final int EVENT_REFRESH = 1;

    private static volatile boolean needRefresh = false;

    @Inject
    BookDao bookDao;

    private ArrayAdapter<String> adapter;

    @Override
    protected int getContentView() {
        return android.R.layout.list_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
        loadBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh && adapter != null) {
            loadBooks();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && needRefresh && adapter != null) {
            loadBooks();
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        int what = event.getWhat();
        if (what == EVENT_REFRESH || what == SettingService.EVENT_176 || what == SettingService.EVENT_230) {
            if (isPageActive() && adapter != null) {
                loadBooks();
            } else {
                needRefresh = true;
            }
        }
    }

    private void loadBooks() {
        needRefresh = false;
        new BaseTask<List<Book>>(getActivity()) {
            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            public List<Book> call() throws Exception {
                List<Book> shelf = new ArrayList<Book>();
                for (Book book : bookDao.getAllBooks()) {
                    if (!"0".equals(book.getPrimaryCategory())) {
                        shelf.add(book);
                    }
                }
                return shelf;
            }

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                if (!isAdded()) {
                    return;
                }
                adapter.clear();
                for (Book book : books) {
                    adapter.add(book.getBookTitle());
                }
                if (books.isEmpty()) {
                    showEmptyLayout("书架上还没有书", "");
                } else {
                    hideStatusLayout();
                }
            }
        }.execute();
    }

    /** The shelf is to reload when it is shown next (e.g. after a chapter-update notice). */
    public static void markNeedRefresh() {
        needRefresh = true;
    }

    /** The books on the shelf changed: the shelf reloads. */
    public static void refreshShelf() {
        refresh(null, -1, null);
    }

    /**
     * A book (null: not one in particular) of the shelf group groupId (-1: any) changed: the shelf reloads, now
     * when it is in front, else when it is shown next. This shelf shows every group, so it reloads for any.
     */
    public static void refresh(Book book, int groupId, Context context) {
        needRefresh = true;
        BaseEvent event = new BaseEvent(BaseActivity.findLocation(BookShelfFragment.class), EVENT_REFRESH);
        event.setData(book);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Whether an online book has chapters that its stored chapter list lacks: its latest chapter (refreshed from
     * the server) is beyond the list's last one.
     */
    public static boolean hasUpdate(Book book) {
        if (book == null || book.getBookType() != Book.BookType.ONLINE) {
            return false;
        }
        String path = PathUtil.getChapterListFilePath(book.getBookID());
        if (new File(path).length() <= 10) {
            return false;
        }
        List<OnLineChapterInfo> chapters;
        try {
            chapters = GsonUtil.getGson().fromJson(IOUtil.getFileForText(path),
                    new TypeToken<List<OnLineChapterInfo>>() {}.getType());
        } catch (Exception e) {
            return false;
        }
        if (chapters == null || chapters.isEmpty() || chapters.get(chapters.size() - 1) == null) {
            return false;
        }
        return book.getLastUpdateChapterOrder() > chapters.get(chapters.size() - 1).getOrder();
    }
}
