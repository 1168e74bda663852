package com.pelverix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.db.BookDao;
import com.pelverix.db.CategoryDao;
import com.pelverix.adapter.ItemAdapter;
import com.pelverix.holder.BaseCoverHolder;
import com.pelverix.holder.BookShelfItemState;
import com.pelverix.holder.DataLineImportHolder;
import com.pelverix.holder.ShelfBookCoverHolder;
import com.pelverix.holder.ShelfBookInfoHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.DataLineImportItem;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookByIdTask;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookSortTask;
import com.pelverix.task.DatabaseBackupTask;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The book shelf tab: the shelf's groups (folders, each with its book count) and the books in no group, the most
 * recently read first, then the add-book tile, which leads to the store. The cells are the shelf rows: as a list
 * ({@link ShelfBookInfoHolder}: cover, title, reading state) or as a cover grid ({@link ShelfBookCoverHolder}).
 * A tap opens a book in the reader or a group's books (its title leads back to the shelf); a long press starts
 * edit mode, where taps check cells and the checked books (a group: all its books) can be taken off the shelf.
 * The header orders the books by the sort the user picks (BookSortTask) and opens the import list (scan the book
 * folder, add a book by its id, back up the data).
 * <p>
 * It reloads when told that the shelf changed ({@link #refresh}, {@link #refreshShelf}, the events of opening a
 * book bag, which opens the bag's group, and of returning to the shelf); a change while it is not in front, or one
 * announced by {@link #markNeedRefresh()}, reloads it when it is shown again.
 */
public class BookShelfFragment extends SuperFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /** The code of the reload event sent by refresh (events reach only this fragment's location). */
    private static final int EVENT_REFRESH = 1;

    /** Book id of the add-book tile (the rows draw it as such). */
    private static final String ADD_BOOK_ID = "DEFAULT";

    private static volatile boolean needRefresh = false;

    @Inject
    BookDao bookDao;

    @Inject
    CategoryDao categoryDao;

    private GridView gridView;

    private TextView titleView;

    private TextView modeView;

    private TextView sortView;

    private TextView importView;

    private TextView removeView;

    private TextView doneView;

    private ShelfAdapter adapter;

    private final List<BaseCoverHolder> holders = new ArrayList<BaseCoverHolder>();

    /** The shelf order the user picked (BookSortTask's sortType: 1 title, 2 author, 3 added, 4 read); 0: as stored. */
    private int sortType = 0;

    /** Cover grid (true) or list (false). */
    private boolean coverMode = false;

    private boolean editMode = false;

    /** Keys (see keyOf) of the cells checked in edit mode. */
    private final Set<String> checkedKeys = new HashSet<String>();

    /** The group whose books are shown; null: the shelf. */
    private BookGroup openGroup;

    /** The bag id and name of a book bag to open (its group) at the next load. */
    private String[] pendingBag;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.fg_book_shelf_grid);
        titleView = (TextView) view.findViewById(R.id.fg_book_shelf_title_tv);
        modeView = (TextView) view.findViewById(R.id.fg_book_shelf_mode_tv);
        sortView = (TextView) view.findViewById(R.id.fg_book_shelf_sort_tv);
        importView = (TextView) view.findViewById(R.id.fg_book_shelf_import_tv);
        sortView.setOnClickListener(this);
        importView.setOnClickListener(this);
        removeView = (TextView) view.findViewById(R.id.fg_book_shelf_remove_tv);
        doneView = (TextView) view.findViewById(R.id.fg_book_shelf_done_tv);
        titleView.setOnClickListener(this);
        modeView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        adapter = new ShelfAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        showMode();
        loadBooks();
    }

    @Override
    public void onDestroyView() {
        for (BaseCoverHolder holder : holders) {
            holder.recycle();
            holder.destroy();
        }
        holders.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh && adapter != null) {
            loadBooks();
        } else if (adapter != null) {
            // e.g. back from the reader: the last-read tag and update flags are redrawn
            adapter.notifyDataSetChanged();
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
        if (what == SettingService.EVENT_176 && event.getExtra() != null) {
            Map extra = event.getExtra();
            pendingBag = new String[]{(String) extra.get("bag_id"), (String) extra.get("bag_name")};
        } else if (what == SettingService.EVENT_230) {
            openGroup = null;
        }
        if (what == EVENT_REFRESH || what == SettingService.EVENT_176 || what == SettingService.EVENT_230) {
            if (isPageActive() && adapter != null) {
                loadBooks();
            } else {
                needRefresh = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdapterEntity entity = adapter.getItem(position);
        if (editMode) {
            if (!isAddTile(entity) && !checkedKeys.remove(keyOf(entity))) {
                checkedKeys.add(keyOf(entity));
            }
            showMode();
        } else if (isAddTile(entity)) {
            startActivity(MainActivity.createIntent(getActivity(), MainActivity.TAB_HOT));
        } else if (entity instanceof Book) {
            startActivity(BookReadingActivityNew.createIntent(getActivity(), (Book) entity));
        } else if (entity instanceof BookGroup) {
            openGroup = (BookGroup) entity;
            loadBooks();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AdapterEntity entity = adapter.getItem(position);
        if (editMode || isAddTile(entity)) {
            return false;
        }
        editMode = true;
        checkedKeys.clear();
        checkedKeys.add(keyOf(entity));
        showMode();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == titleView && openGroup != null && !editMode) {
            openGroup = null;
            loadBooks();
        } else if (v == modeView) {
            coverMode = !coverMode;
            showMode();
        } else if (v == doneView) {
            editMode = false;
            showMode();
        } else if (v == removeView && !checkedKeys.isEmpty()) {
            removeChecked();
        } else if (v == sortView) {
            new AlertDialog.Builder(getActivity()).setItems(new String[]{"按书名", "按作者", "按添加时间", "最近阅读"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortType = which + 1;
                            loadBooks();
                        }
                    }).show();
        } else if (v == importView) {
            showImportList();
        }
    }

    /** Shows the header and the cells for the current mode, group and checks. */
    private void showMode() {
        titleView.setText(openGroup == null ? "书架" : "< " + openGroup.getGroupName());
        modeView.setText(coverMode ? "列表" : "封面");
        modeView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        sortView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        importView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        removeView.setText("移出书架(" + checkedKeys.size() + ")");
        removeView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        doneView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        gridView.setNumColumns(coverMode ? 3 : 1);
        adapter.notifyDataSetChanged();
    }

    private void loadBooks() {
        needRefresh = false;
        final BookGroup group = openGroup;
        final String[] bag = pendingBag;
        pendingBag = null;
        new BaseTask<List<AdapterEntity>>(getActivity()) {

            private BookGroup shown = group;

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            public List<AdapterEntity> call() throws Exception {
                if (bag != null) {
                    BookGroup bagGroup = categoryDao.getGroup(bag[1], bag[0]);
                    if (bagGroup != null) {
                        shown = bagGroup;
                    }
                }
                List<AdapterEntity> entries = new ArrayList<AdapterEntity>();
                if (shown != null) {
                    entries.addAll(sorted(bookDao.getBooksInGroup(shown.getGroupId(), null)));
                    if (!entries.isEmpty()) {
                        return entries;
                    }
                    // an empty group is not shown: back to the shelf
                    shown = null;
                }
                for (BookGroup g : categoryDao.getGroupMap().values()) {
                    int count = bookDao.getBooksInGroup(g.getGroupId(), null).size();
                    if (count > 0) {
                        g.setBookCount(count);
                        entries.add(g);
                    }
                }
                entries.addAll(sorted(bookDao.getBooksInGroup(0, categoryDao.getGroupIds())));
                Book addTile = new Book();
                addTile.setBookID(ADD_BOOK_ID);
                entries.add(addTile);
                return entries;
            }

            @Override
            protected void onSuccess(List<AdapterEntity> entries) throws Exception {
                super.onSuccess(entries);
                if (!isAdded() || adapter == null) {
                    return;
                }
                openGroup = shown;
                adapter.entries.clear();
                adapter.entries.addAll(entries);
                showMode();
            }
        }.execute();
    }

    /** The import list: scanning the book folder, adding a book by its id and backing up the shelf's data. */
    private void showImportList() {
        ItemAdapter<Object, Object> lines = new ItemAdapter<Object, Object>(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_data_line_import, parent, false);
                    convertView.setTag(new DataLineImportHolder(convertView, getActivity()));
                }
                ((DataLineImportHolder) convertView.getTag()).bind(getItem(position), position);
                return convertView;
            }
        };
        lines.addItem(new DataLineImportItem("扫描本地书籍", "导入书籍文件夹里的TXT、EPUB、PDF", R.drawable.bookfolder), null);
        lines.addItem(new DataLineImportItem("按书号添加", "输入书号，把书加入书架", R.drawable.ic_book_default), null);
        lines.addItem(new DataLineImportItem("备份数据", "把书架的数据打包保存", R.drawable.ic_book_default), null);
        new AlertDialog.Builder(getActivity()).setAdapter(lines, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    scanBookFolder();
                } else if (which == 1) {
                    askBookId();
                } else {
                    backupData();
                }
            }
        }).show();
    }

    /** Imports the new book files of the book folder (each converted for the reader) onto the shelf. */
    private void scanBookFolder() {
        new LocalBookScanTask(getActivity(), new BookGroup(), null, false) {
            @Override
            public Object call() throws Exception {
                long lastScan = getScanTime();
                List<Book> books = scanBooks();
                for (Book book : books) {
                    if (book.getDownloadTime() > lastScan && book.getBookURL() != null && book.getBookURL().startsWith("/")) {
                        try {
                            new BookImportTask(getContext(), book).call();
                        } catch (Exception e) {
                            LogUtil.e(tag, "import failed: " + book.getBookURL(), e);
                        }
                    }
                }
                return books;
            }

            @Override
            protected void onSuccess(Object books) throws Exception {
                super.onSuccess(books);
                refreshShelf();
            }
        }.execute();
    }

    private void askBookId() {
        final EditText input = new EditText(getActivity());
        input.setHint("书号");
        new AlertDialog.Builder(getActivity()).setTitle("按书号添加").setView(input)
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AddBookByIdTask(getActivity(), input.getText().toString().trim()) {
                            @Override
                            protected void onSuccess(Object message) throws Exception {
                                super.onSuccess(message);
                                ToastUtil.show(getContext(), (String) message);
                                refreshShelf();
                            }
                        }.execute();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void backupData() {
        new DatabaseBackupTask(getActivity()) {
            @Override
            protected void onSuccess(Object zipPath) throws Exception {
                super.onSuccess(zipPath);
                ToastUtil.show(getContext(), "已备份到" + zipPath);
            }
        }.execute();
    }

    /** The books in the order the user picked. */
    private List<Book> sorted(List<Book> books) throws Exception {
        return sortType == 0 ? books : new BookSortTask(getActivity(), books, sortType, null).sortBooks();
    }

    /** Takes the checked books, and the books of the checked groups, off the shelf (they stay stored). */
    private void removeChecked() {
        final List<AdapterEntity> targets = new ArrayList<AdapterEntity>();
        for (AdapterEntity entity : adapter.entries) {
            if (checkedKeys.contains(keyOf(entity))) {
                targets.add(entity);
            }
        }
        new BaseTask<Void>(getActivity()) {
            @Override
            public Void call() throws Exception {
                for (AdapterEntity entity : targets) {
                    List<Book> books = entity instanceof BookGroup
                            ? bookDao.getBooksInGroup(((BookGroup) entity).getGroupId(), null)
                            : Collections.singletonList((Book) entity);
                    for (Book book : books) {
                        book.setPrimaryCategory("0");
                        bookDao.saveBook(book);
                    }
                }
                return null;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                editMode = false;
                checkedKeys.clear();
                if (isAdded() && adapter != null) {
                    loadBooks();
                }
            }
        }.execute();
    }

    private static boolean isAddTile(AdapterEntity entity) {
        return entity instanceof Book && ADD_BOOK_ID.equals(((Book) entity).getBookID());
    }

    private static String keyOf(AdapterEntity entity) {
        return entity instanceof BookGroup ? "g" + ((BookGroup) entity).getGroupId() : "b" + ((Book) entity).getBookID();
    }

    /**
     * The shelf cells: each view keeps its row holder; a view shown again for the same entry in the same state is
     * only refreshed (its cover stays), otherwise the holder is bound to the entry (after freeing the cover of an
     * other entry).
     */
    private class ShelfAdapter extends BaseAdapter {

        private final List<AdapterEntity> entries = new ArrayList<AdapterEntity>();

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public AdapterEntity getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return coverMode ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseCoverHolder holder;
            if (convertView == null) {
                if (coverMode) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shelf_book_cover, parent, false);
                    holder = new ShelfBookCoverHolder(convertView, getActivity(), ScreenUtil.dip2px(getActivity(), 96));
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shelf_book_info, parent, false);
                    holder = new ShelfBookInfoHolder(convertView, getActivity(), ScreenUtil.dip2px(getActivity(), 60));
                }
                convertView.setTag(holder);
                holders.add(holder);
            } else {
                holder = (BaseCoverHolder) convertView.getTag();
            }
            AdapterEntity entity = entries.get(position);
            BookShelfItemState state = new BookShelfItemState(editMode, checkedKeys.contains(keyOf(entity)));
            AdapterItem<Object, Object> current = holder.getItem();
            if (current != null && current.getData() == entity) {
                BookShelfItemState shown = (BookShelfItemState) current.getState();
                if (shown.isEditMode() == state.isEditMode() && shown.isChecked() == state.isChecked()) {
                    holder.refresh();
                    return convertView;
                }
            } else if (current != null) {
                holder.recycle();
            }
            holder.bind(new AdapterItem<Object, Object>(entity, state, this));
            return convertView;
        }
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
