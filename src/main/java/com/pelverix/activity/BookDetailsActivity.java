/*
 * Shows one book and what can be done with it. onCreate shows a Book passed as extra data at once.
 * Given a book id, it then starts separate tasks: the server's book merged with the stored copy,
 * related books, comments, tags with the free-chapter count, and a UserBookTask. Every button is
 * ignored until showBook has set `book`. A purchase is announced with an EVENT_BOOK_BOUGHT event
 * through the app's message sender, and executeEvent hides the buy button when it arrives. The
 * favourite state is read from FavoriteUtil on start and then kept in `favorite` after each
 * toggle.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.BookCommentsHolder;
import com.pelverix.holder.RelatedBookHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Comments;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookFreeCountTask;
import com.pelverix.task.BookItemsTask;
import com.pelverix.task.BookLoadTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.BookShelfAddTask;
import com.pelverix.task.BookTagTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.FavoriteTask;
import com.pelverix.task.FavoriteUtil;
import com.pelverix.task.pv.UserBookTask;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.BookService;
import roboguice.inject.InjectView;

/**
 * The details of one book. "from" names the place that opened it. Shows the book as the server has it (with the
 * local shelf state), the books everybody is watching and the readers' comments; the book can be added to the
 * shelf, read, and, when it is sold whole, bought; its reward ranking opens from here.
 */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener {

    /** Event to this screen: a book was bought; data is its id, extra the buyer, coins paid and book score. */
    public static final int EVENT_BOOK_BOUGHT = 1;

    /**
     * Server calls: the book by id and its comments.
     */
    @Inject
    BookService bookService;

    /**
     * Local book store, read in loadBook for the shelf state and the reading state.
     */
    @Inject
    BookDao bookDao;

    @InjectView(R.id.act_book_details_cover)
    ImageView coverImage;

    @InjectView(R.id.act_book_details_title)
    TextView titleText;

    @InjectView(R.id.act_book_details_author)
    TextView authorText;

    @InjectView(R.id.act_book_details_intro)
    TextView introText;

    @InjectView(R.id.act_book_details_add_shelf)
    Button addShelfButton;

    @InjectView(R.id.act_book_details_read)
    Button readButton;

    @InjectView(R.id.act_book_details_buy)
    Button buyButton;

    @InjectView(R.id.act_book_details_reward)
    Button rewardButton;

    @InjectView(R.id.act_book_details_related_label)
    TextView relatedLabel;

    @InjectView(R.id.act_book_details_related)
    LinearLayout relatedLayout;

    @InjectView(R.id.act_book_details_comments_label)
    TextView commentsLabel;

    @InjectView(R.id.act_book_details_comments)
    LinearLayout commentsLayout;

    @InjectView(R.id.act_book_details_tags)
    TextView tagsText;

    @InjectView(R.id.act_book_details_free_count)
    TextView freeCountText;

    @InjectView(R.id.act_book_details_favorite)
    Button favoriteButton;

    /** A favourite in the user's record on the device (FavoriteUtil); the next tap takes it back. */
    private boolean favorite = false;

    /**
     * From the "book_id" extra; when it is empty nothing is loaded.
     */
    private String bookId;

    /**
     * Null until showBook runs; onClick ignores every tap while it is null.
     */
    private Book book;

    /** The book is stored with a primary category other than "0". */
    private boolean onShelf = false;

    /**
     * Opens by id only, so the screen is blank until the server's book arrives.
     */
    public static Intent createIntent(Context context, String bookId, String title, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        return intent;
    }

    /** Opens the details of a book that is already loaded. */
    public static void open(Book book, Context context) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", book.getBookID());
        intent.putExtra("title", book.getBookTitle());
        // The book rides along as extra data, so onCreate can show it before the server answers.
        putExtraData(intent, book);
        context.startActivity(intent);
    }

    /** Tells the details screen that userId bought bookId for coinAmount coins. */
    public static void notifyBookBought(Context context, String userId, int coinAmount, float bookScore, String bookId) {
        // The event is addressed to this activity's location, and the bought book's id is its
        // data; executeEvent compares that id with the book shown.
        BaseEvent event = new BaseEvent(BaseActivity.findLocation(BookDetailsActivity.class), EVENT_BOOK_BOUGHT);
        event.setData(bookId);
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("userId", userId);
        extra.put("coinAmount", coinAmount);
        extra.put("bookScore", bookScore);
        event.setExtra(extra);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return new ActionBarMenu(StringUtil.isEmpty(title) ? "书籍详情" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("book_id");
        // Read before any load, so the favourite button's label is right from the start.
        favorite = FavoriteUtil.isFavorite(bookId);
        favoriteButton.setText(favorite ? "取消收藏" : "收藏");
        addShelfButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        // A book passed in is shown at once; a successful loadBook later replaces it with the
        // server's copy.
        if (getExtraData() instanceof Book) {
            showBook((Book) getExtraData());
        }
        // Without an id, only a book passed as extra data is shown, and nothing is loaded.
        if (StringUtil.isNotEmpty(bookId)) {
            loadBook();
            loadRelatedBooks();
            loadComments();
            loadTagsAndFreeCount();
            // Runs without a loading indicator; this screen does not use its result.
            new UserBookTask(this, bookId) {
                @Override
                protected boolean showLoading() {
                    return false;
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come before the book is known do nothing.
        if (book == null) {
            return;
        }
        if (v == addShelfButton) {
            addToShelf();
        } else if (v == readButton) {
            read();
        } else if (v == buyButton) {
            buyWholeBook();
        } else if (v == favoriteButton) {
            toggleFavorite();
        } else if (v == rewardButton) {
            // The reward ranking is opened for the book as loaded.
            startActivity(GrantedUploadBookPersonActivity.createIntent(this, book));
        }
    }

    /** A book bought elsewhere (the reader) or here: its buy button goes. */
    @Override
    public void executeEvent(BaseEvent event) {
        // Only a purchase of the book shown here hides the button; an event that arrives before
        // the book is set is ignored.
        if (event.getWhat() == EVENT_BOOK_BOUGHT && book != null && book.getBookID().equals(event.getData())) {
            buyButton.setVisibility(View.GONE);
        }
    }

    /** The server's book, keeping the reading state of a stored copy; the one given stays when the server has none. */
    private void loadBook() {
        new BaseTask<Book>(this) {
            @Override
            public Book call() throws Exception {
                // The stored copy is read first, and onShelf is set here, inside the task, before
                // onSuccess hands the book to showBook, which reads onShelf for the shelf button.
                // A copy stored with primary category "0" counts as off the shelf.
                Book local = bookDao.getBook(bookId);
                onShelf = local != null && !"0".equals(local.getPrimaryCategory());
                List<Book> books = bookService.getBooksById(bookId);
                // When the server has no such book, the stored copy is returned; it is null when
                // the book is not stored either.
                if (books == null || books.isEmpty()) {
                    return local;
                }
                // The server's book is the one shown, carrying the reading state taken over from
                // the stored copy.
                BookLoadTask.mergeLocalState(books.get(0), local);
                return books.get(0);
            }

            @Override
            protected void onSuccess(Book b) throws Exception {
                if (b != null) {
                    showBook(b);
                } else if (book == null) {
                    ToastUtil.show(getContext(), "书籍信息获取失败");
                }
            }
        }.execute();
    }

    private void showBook(Book b) {
        book = b;
        titleText.setText(b.getBookTitle());
        authorText.setText(b.getBookAuthor());
        // When splitBookDesc gives nothing, the raw intro is shown; otherwise its parts are shown
        // one per line.
        String[] desc = b.splitBookDesc();
        introText.setText(desc == null ? b.getBookIntre() : TextUtils.join("\n", desc));
        ImageLoader.displayImage(b.getGenericBookCoverURL(), b, coverImage, R.drawable.ic_book_default);
        addShelfButton.setText(onShelf ? "已在书架" : "加入书架");
        addShelfButton.setEnabled(!onShelf);
        // Buying is offered only for a book sold whole that has nothing free.
        buyButton.setVisibility(b.isNeedBuyAll() && !b.hasFree() ? View.VISIBLE : View.GONE);
        // The price text is set even when the button is hidden, so it is ready if the book
        // changes.
        buyButton.setText("购买全本（" + getWholeBookPrice(b) + "金币）");
    }

    /** As the reader prices a whole book: the score times 100, with 20% off for a VIP. */
    private static int getWholeBookPrice(Book b) {
        // Example: a score of 3.5 gives 350 coins, and a VIP pays round(350 × 0.8) = 280.
        int price = Math.round(b.getBookScore() * 100);
        VipInfo vipInfo = UserUtil.getVipInfo();
        // A user counts as a VIP only while the VIP free time is above zero.
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            price = Math.round(price * 0.8f);
        }
        return price;
    }

    private void addToShelf() {
        // On success the button is disabled and the book's group is refreshed with its group id.
        new BookSaveTask(this, book) {
            @Override
            protected void onSuccess(Boolean saved) throws Exception {
                if (saved) {
                    onShelf = true;
                    addShelfButton.setText("已在书架");
                    addShelfButton.setEnabled(false);
                    ToastUtil.show(getContext(), "已加入书架");
                    refreshBookGroup(book.getGroupId());
                } else {
                    ToastUtil.show(getContext(), "加入失败，请重试");
                }
            }
        }.execute();
    }

    /** A book that is not on the shelf is stored off the shelf first, so its reading state is kept. */
    private void read() {
        // A book already on the shelf opens straight in the reader.
        if (onShelf) {
            startActivity(BookReadingActivityNew.createIntent(this, book));
            return;
        }
        // Otherwise the book is stored first, and the reader opens only after that task succeeds.
        new BookShelfAddTask(this, book) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                startActivity(BookReadingActivityNew.createIntent(getContext(), book));
            }
        }.execute();
    }

    private void buyWholeBook() {
        // The price is worked out again at tap time, so the VIP state at that moment counts.
        new BuyBookTask(this, book, getWholeBookPrice(book)) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // Only Boolean.TRUE counts as bought. The notification then comes back through
                // executeEvent and hides the buy button.
                if (Boolean.TRUE.equals(o)) {
                    ToastUtil.show(getContext(), "购买成功");
                    notifyBookBought(getApplicationContext(), getUser().getUserID(), getCoinAmount(),
                            getBook().getBookScore(), getBookId());
                } else {
                    ToastUtil.show(getContext(), "购买失败");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too few coins leads to onGoldNotEnough, and a cancelled operation ends silently;
                // any other error goes to the default handling.
                if (e instanceof GoldCoinTooLittleException) {
                    onGoldNotEnough();
                } else if (!(e instanceof OperationCanceledException)) {
                    super.onException(e);
                }
            }
        }.execute();
    }

    private void loadRelatedBooks() {
        new BookItemsTask(this, bookId) {
            @Override
            protected void onSuccess(List<BookItem> items) throws Exception {
                showRelatedBooks(items);
            }
        }.execute();
    }

    /** Each related book in a RelatedBookHolder; a tap opens its details. */
    private void showRelatedBooks(List<BookItem> items) {
        relatedLayout.removeAllViews();
        // The layout is cleared first, so a second result does not add rows twice; the label is
        // hidden for a null or empty list.
        relatedLabel.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Declared final, because the click listener needs the item's id and title.
            final BookItem item = items.get(i);
            // Each BookItem is turned into a bare Book with id, title, author and cover, since the
            // holder binds Books.
            Book related = new Book();
            related.setBookID(item.getId());
            related.setBookTitle(item.getTitle());
            related.setBookAuthor(item.getAuthor());
            related.setBookCoverURL(item.getImg());
            View view = layoutInflater.inflate(R.layout.item_book_related, relatedLayout, false);
            new RelatedBookHolder(view, this).bind(new AdapterItem<Book, Void>(related, null, null), i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the related book by id, so the new screen loads the book itself.
                    startActivity(createIntent(BookDetailsActivity.this, item.getId(), item.getTitle(), tag));
                }
            });
            relatedLayout.addView(view);
        }
    }

    private void loadComments() {
        // Comments load without a loading indicator, so they do not block the screen.
        new BaseTask<List<Comments>>(this) {
            @Override
            public List<Comments> call() throws Exception {
                return bookService.getDetailComments(bookId);
            }

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onSuccess(List<Comments> comments) throws Exception {
                showComments(comments);
            }
        }.execute();
    }

    private void showComments(List<Comments> comments) {
        commentsLayout.removeAllViews();
        // Same rule as for related books: cleared first, and the label hidden when there is
        // nothing to show.
        commentsLabel.setVisibility(comments == null || comments.isEmpty() ? View.GONE : View.VISIBLE);
        if (comments == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            View view = layoutInflater.inflate(R.layout.item_book_comments, commentsLayout, false);
            new BookCommentsHolder(view, this).bind(new AdapterItem<Comments, Void>(comments.get(i), null, null), i);
            commentsLayout.addView(view);
        }
    }

    /** The book's tags, and how many of its chapters are free (shown when there are any). */
    private void loadTagsAndFreeCount() {
        new BookTagTask(this, bookId, getIntent().getStringExtra("title")) {
            @Override
            protected void onSuccess(Object tags) throws Exception {
                List<String> names = new ArrayList<String>();
                // A null result walks the empty list, so the tag text is set to an empty string;
                // each other element is cast to BookTag.
                for (Object t : tags == null ? names : (List<?>) tags) {
                    names.add(((BookTag) t).getTagName());
                }
                tagsText.setText(TextUtils.join(" ", names));
            }
        }.execute();
        new BookFreeCountTask(this, bookId) {
            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onSuccess(Integer count) throws Exception {
                // The count is hidden when it is zero.
                freeCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                freeCountText.setText("免费" + count + "章");
            }
        }.execute();
    }

    /** Makes the book a favourite, or takes it back; a user who is not logged in is asked to log in. */
    private void toggleFavorite() {
        // The task is asked for the opposite of the current state; on success, `favorite` takes
        // the state the task was asked for (isAddFavorite).
        new FavoriteTask(this, bookId, !favorite) {
            @Override
            protected void onSuccess(Object done) throws Exception {
                if (Boolean.TRUE.equals(done)) {
                    favorite = isAddFavorite();
                    favoriteButton.setText(favorite ? "取消收藏" : "收藏");
                    ToastUtil.show(getContext(), favorite ? "已收藏" : "已取消收藏");
                } else {
                    ToastUtil.show(getContext(), "操作失败，请重试");
                }
            }
        }.execute();
    }
}
