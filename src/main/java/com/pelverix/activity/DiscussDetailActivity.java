/*
 * The intent's discuss_type decides which task loads the replies: PostReplyTask for "post",
 * CommentReplyTask for "club_comment" and "book_review", and loadChapterReview for
 * "chapter_review". Every load goes through showReplies and showCounts and ends in loadFinished.
 * The loading flag keeps loads from overlapping, while pageIndex and reachedEnd drive the bottom
 * refresh. Praising, replying and starting a discussion all reload page 1, which refreshes the
 * counts; when they differ, showCounts sends EVENT_217 to the place named by "from". For a chapter
 * review, once the replies run out, discussPage tracks the pages of the chapter's discussions
 * appended below a header.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.CommentReplyAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.StringItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.CommentReplyTask;
import com.pelverix.task.PostReplyTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * One discussion with its replies: a book review, a chapter review, a book club post or a comment in a book's
 * club. "from" names the place that opened it. Its replies are listed page by page under its reply and praise
 * counts; the user may reply and praise it, and when the counts change the place that opened it is told
 * ({@link SettingService#EVENT_217}). A chapter review also lists the chapter's discussions, each opening its own
 * review, and takes a new discussion of the chapter.
 */
public class DiscussDetailActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used only for the chapter review requests and for the end checks computed from their totals.
     */
    private static final int PAGE_SIZE = 20;

    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    @InjectView(R.id.discuss_detail_counts)
    TextView countsText;

    @InjectView(R.id.discuss_detail_praise)
    View praiseView;

    @InjectView(R.id.discuss_detail_reply_edit)
    EditText replyEdit;

    @InjectView(R.id.discuss_detail_reply_send)
    View sendView;

    @InjectView(R.id.discuss_detail_discuss_send)
    View discussView;

    @Inject
    UserApi userApi;

    /** The counts shown; -1 before the first page came. */
    private int replyCount = -1;

    /**
     * Kept in step with replyCount; showCounts compares both to detect a change.
     */
    private int praiseCount = -1;

    /** The chapter of a chapter review, once its first page came. */
    private String chapterId;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private CommentReplyAdapter adapter;

    /**
     * The last replies page shown; onBottomRefresh asks for the page after it.
     */
    private int pageIndex = 1;

    /**
     * Set just before a task starts and cleared in loadFinished. While it is true, loadPage
     * returns at once, so a pull during a load is dropped.
     */
    private boolean loading = false;

    /**
     * Set from the server's end flag in showReplies. For a chapter review it is set from the
     * discussion total instead.
     */
    private boolean reachedEnd = false;

    /** The pages of a chapter's discussions shown once its replies ended; 0 before. */
    private int discussPage = 0;

    public static Intent getBookReviewIntent(Context context, String reviewId, String title, String from) {
        return buildIntent(context, "book_review", reviewId, title, from);
    }

    public static Intent getChapterReviewIntent(Context context, String reviewId, String title, String from) {
        return buildIntent(context, "chapter_review", reviewId, title, from);
    }

    /** A post of the book club (书荒互助). */
    public static Intent createIntent(Context context, String postId, String from) {
        return buildIntent(context, "post", postId, "书荒互助", from);
    }

    /** A comment in the club of a book. */
    public static Intent createIntent(Context context, String commentId, String clubId, String from) {
        Intent intent = buildIntent(context, "club_comment", commentId, "书籍评论", from);
        intent.putExtra("club_id", clubId);
        return intent;
    }

    /**
     * All four factories pass through here; the extras are read back in onActionBarCreate,
     * loadPage, onClick and onItemClick.
     */
    private static Intent buildIntent(Context context, String discussType, String id, String title, String from) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        intent.putExtra("discuss_type", discussType);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_discuss_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommentReplyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        praiseView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        discussView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The first load; page 1 also fills the counts.
        loadPage(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no item gives null and is ignored.
        Object item = parent.getItemAtPosition(position);
        Object data = item == null ? null : ((AdapterItem<?, ?>) item).getData();
        // Only chapter discussions are DiscussResult items, so replies and the header row open
        // nothing.
        if (data instanceof DiscussResult) {
            // Passes this screen's "from" on, so count changes in the opened review go to the same
            // place.
            startActivity(getChapterReviewIntent(this, ((DiscussResult) data).getId(), "章节评论",
                    getIntent().getStringExtra("from")));
        }
    }

    @Override
    public void onClick(View v) {
        // The id, the action and the text are all captured before the task starts. A tap that is
        // neither praise nor discuss sends the text as a reply.
        final String id = getIntent().getStringExtra("id");
        final boolean praise = v == praiseView;
        final boolean discuss = v == discussView;
        final String content = replyEdit.getText().toString().trim();
        new BaseTask<Boolean>(this) {
            @Override
            public Boolean call() throws Exception {
                if (discuss) {
                    // chapterId stays null until a chapter review's first page arrives;
                    // discussView is made visible only at that point.
                    return userApi.createDiscuss(chapterId, content);
                }
                return praise ? userApi.praiseDiscuss(id) : userApi.createDiscussReply(id, null, content);
            }

            @Override
            protected void onSuccess(Boolean done) throws Exception {
                // The text box is cleared after a reply or a discussion but kept after a praise.
                // If a load is already running, the reload of page 1 is dropped by the loading
                // guard.
                super.onSuccess(done);
                if (!praise) {
                    replyEdit.setText("");
                }
                loadPage(1);
            }
        }.execute();
    }

    @Override
    public void onTopRefresh() {
        loadPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns false without loading when the list has ended or a load is running; otherwise
        // starts the next page and returns true.
        if (reachedEnd || loading) {
            return false;
        }
        loadPage(pageIndex + 1);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter before the base teardown.
        adapter.release();
        super.onDestroy();
    }

    /** Loads a page of the replies: of a post, of a book's comment (a club comment or a book review) or of a chapter review. */
    private void loadPage(int page) {
        String type = getIntent().getStringExtra("discuss_type");
        String id = getIntent().getStringExtra("id");
        // The guard comes before any branch. An unknown type never sets loading, so nothing loads.
        if (loading) {
            return;
        }
        if ("post".equals(type)) {
            loading = true;
            new PostReplyTask(this, id, page) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    BookPostReply result = (BookPostReply) t;
                    // getPage() gives back the page that was requested, so page 1 replaces the
                    // list and later pages append.
                    showReplies(getPage(), result.getReplies(), result.isEnd());
                    showCounts(result.getReplyCount(), result.getPraiseCount());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Runs after both success and failure, so the flag is always cleared and the
                    // refresh indicators always stop.
                    loadFinished();
                }
            }.execute();
        } else if ("club_comment".equals(type) || "book_review".equals(type)) {
            loading = true;
            new CommentReplyTask(this, id, page) {
                @Override
                protected void onSuccess(CommentReplyNew result) throws Exception {
                    showReplies(getPage(), result.getReplies(), result.isEnd());
                    showCounts(result.getReplyCount(), result.getPraiseCount());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadFinished();
                }
            }.execute();
        } else if ("chapter_review".equals(type)) {
            loading = true;
            loadChapterReview(id, page);
        }
    }

    /** A page of the replies; when they end, the chapter's discussions follow, a page at each bottom refresh. */
    private void loadChapterReview(final String id, final int page) {
        new BaseTask<ChapterReply>(this) {
            private ChapterDiscussData discusses;

            @Override
            public ChapterReply call() throws Exception {
                // repliesEnded holds when a later page is asked for after discussions have already
                // been shown. The replies are then skipped and reply is null. Example with 45
                // replies: pages 1 and 2 give replies only (20 and 40 are below 45). Page 3 gives
                // replies plus discussion page 1, since 60 >= 45. Every later request then loads
                // discussion page discussPage + 1.
                boolean repliesEnded = page > 1 && discussPage > 0;
                ChapterReply reply = repliesEnded ? null : userApi.getChapterDiscussReply(id, page, PAGE_SIZE);
                // With 0 replies, 20 >= 0 holds on page 1, so the discussions load at once.
                if (repliesEnded || page * PAGE_SIZE >= reply.getTotal()) {
                    discusses = userApi.getChapterDiscuss(repliesEnded ? chapterId : reply.getDiscuss().getChapterId(),
                            repliesEnded ? discussPage + 1 : 1, PAGE_SIZE);
                }
                return reply;
            }

            @Override
            protected void onSuccess(ChapterReply result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    // A fetched replies page resets discussPage, so any discussions loaded with it
                    // start again from page 1 under a new header.
                    chapterId = result.getDiscuss().getChapterId();
                    discussView.setVisibility(View.VISIBLE);
                    discussPage = 0;
                    // The replies never end the list by themselves; only the discussion total can
                    // set reachedEnd.
                    showReplies(page, result.getReplies(), false);
                    // The reply total serves as the reply count.
                    showCounts(result.getTotal(), result.getDiscuss().getPraiseCount());
                }
                if (discusses != null) {
                    discussPage++;
                    if (discussPage == 1) {
                        adapter.addItem(new StringItem("本章讨论(" + discusses.getTotal() + ")"));
                    }
                    for (DiscussResult discuss : discusses.getDiscusses()) {
                        adapter.addItem(discuss);
                    }
                    // With 30 discussions, page 1 gives 20 >= 30, which is false, and page 2 gives
                    // 40 >= 30, which is true and stops the bottom refresh.
                    reachedEnd = discussPage * PAGE_SIZE >= discusses.getTotal();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadFinished();
            }
        }.execute();
    }

    /** Shows the counts; when they changed, tells the place that opened this screen. */
    private void showCounts(int replies, int praises) {
        // The first call never counts as a change because replyCount starts at -1, so simply
        // opening the screen sends no event. A later reload after a praise that moves 5 to 6 does
        // send one.
        boolean changed = replyCount >= 0 && (replies != replyCount || praises != praiseCount);
        replyCount = replies;
        praiseCount = praises;
        countsText.setText(replies + " 回复  " + praises + " 赞");
        String from = getIntent().getStringExtra("from");
        if (changed && from != null) {
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("reply", String.valueOf(replies));
            extra.put("praise", String.valueOf(praises));
            // The event goes to the opener's Location, with both counts carried as strings.
            BaseEvent event = new BaseEvent(new Location(from), SettingService.EVENT_217);
            event.setExtra(extra);
            sendEvent(event);
        }
    }

    private void showReplies(int page, List<?> replies, boolean end) {
        reachedEnd = end;
        if (page == 1) {
            adapter.clearItems();
        }
        if (replies != null) {
            for (Object reply : replies) {
                adapter.addItem(reply);
            }
        }
        // pageIndex only moves when replies are shown. During the chapter discussions it stays
        // put, so every bottom refresh asks for the same page, which keeps repliesEnded true.
        pageIndex = page;
        adapter.notifyDataSetChanged();
    }

    private void loadFinished() {
        // Completes both refresh states, whichever one started the load.
        listView.setTopRefreshComplete();
        listView.setBottomRefreshComplete();
        loading = false;
    }
}
