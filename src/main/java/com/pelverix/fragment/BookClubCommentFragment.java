/*
 * Shows a paged, pull-to-refresh list of either club posts or a book's comments; which one comes
 * from the host BookClubSpecialActivity. onCreate turns the tab index argument into an OrderType,
 * and loadPage sends each request to PostListTask or CommentListTask. Results for page 1 replace
 * the adapter contents, and later pages are appended. The loading flag stops a new request while
 * one is in flight. reachedEnd, taken from the server, stops bottom refresh and shows the footer.
 * A row click opens DiscussDetailActivity and remembers the row so that a later EVENT_217 can
 * update that row's reply and praise counts.
 */
package com.pelverix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.adapter.ClubCommentAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.OrderType;
import com.pelverix.enums.PostOrderType;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.CommentListTask;
import com.pelverix.task.bookclub.PostListTask;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class BookClubCommentFragment extends SuperFragment implements
        AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    private ClubCommentAdapter adapter;
    private OrderType orderType;
    private TextView footerView;
    /**
     * True lists posts through PostListTask; false lists the book's comments through
     * CommentListTask.
     */
    private boolean postMode = false;

    private String bookId;
    private String clubId;

    /**
     * Adapter index of the last clicked row, read again inside the UI task posted by executeEvent.
     */
    private volatile int selectedPosition = 0;

    /**
     * Last page that returned items; a bottom refresh requests pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * True from a task's onPreExecute until its onFinally, whether it succeeds or fails.
     */
    private boolean loading = false;
    /**
     * Set from each result's isEnd flag; when true, a bottom refresh fetches nothing.
     */
    private boolean reachedEnd = false;

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab index from the "tab_name" argument, or -1 when there are no arguments; it is only
        // used to choose the OrderType.
        int pageIndex = -1;
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("tab_name");
        }
        // The host activity must be a BookClubSpecialActivity, or these casts throw
        // ClassCastException.
        postMode = ((BookClubSpecialActivity) getActivity()).isPostMode();
        if (postMode) {
            orderType = PostOrderType.fromIndex(pageIndex);
        } else {
            // bookId and clubId are read only in comment mode, so in post mode they stay null.
            bookId = ((BookClubSpecialActivity) getActivity()).getBookId();
            clubId = ((BookClubSpecialActivity) getActivity()).getClubId();
            orderType = CommentOrderType.fromIndex(pageIndex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createFooterView();
        adapter = new ClubCommentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded on every resume while fewer than 40 rows are loaded; a longer list is
        // left as it is.
        if (adapter != null && adapter.getCount() < 40) {
            loadPage(1, true);
        }
    }

    /**
     * The footer is added as a non-selectable list footer and stays hidden until a bottom refresh
     * finds the end.
     */
    private void createFooterView() {
        footerView = new TextView(getActivity());
        AbsListView.LayoutParams textViewLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 40));
        footerView.setLayoutParams(textViewLp);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setPadding(0, ScreenUtil.dip2px(getActivity(), 8), 0, 0);
        footerView.setText("已显示全部");
        footerView.setTextColor(Color.argb(255, 145, 145, 145));
        footerView.setBackgroundResource(R.color.global_bg);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views. For example, position 3 with 1 header gives index 2,
        // and a click on the header gives a negative index, which is ignored.
        selectedPosition = position - listView.getHeaderViewsCount();
        if (selectedPosition >= 0) {
            BaseItemAdapter.Item item = adapter.getListItem(selectedPosition);
            if (item != null) {
                Object objData = item.getData();
                // The detail screen receives this fragment's class name, and the child subclass
                // reports its own name.
                String from = Location.any.getUri();
                if(this instanceof  BookClubCommentFragmentChild){
                    from = BookClubCommentFragmentChild.class.getName();
                }else if(this instanceof  BookClubCommentFragment){
                    from = BookClubCommentFragment.class.getName();
                }
                if (objData instanceof BookPostItem) {
                    BookPostItem bookPostItem = (BookPostItem) objData;
                    // Posts open by post ID; comments open by comment ID plus clubId.
                    startActivity(DiscussDetailActivity.createIntent(getActivity(), bookPostItem.getPostId(), from));
                } else if (objData instanceof BookCommentItem) {
                    BookCommentItem bookCommentItem = (BookCommentItem) objData;
                    startActivity(DiscussDetailActivity.createIntent(getActivity(), bookCommentItem.getCommentId(), clubId, from));
                }
            }
        }
    }

    @Override
    public void onTopRefresh() {
        // Pulling down always reloads page 1 without the progress dialog.
        loadPage(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Once the end is reached, the footer is shown if there are rows, and returning false
        // tells the list that no load was started.
        if (reachedEnd) {
            if (adapter.getCount() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            loadPage(pageIndex + 1, false);
            return true;
        }
    }

    @Override
    public void executeEvent(BaseEvent e) {
        super.executeEvent(e);
        // The count check keeps selectedPosition inside the adapter. The "reply" and "praise"
        // extras are numeric strings, and parseInt throws on anything else. They travel in a
        // Bundle to the UI task.
        if (e.getWhat() == SettingService.EVENT_217 && selectedPosition <= adapter.getCount() - 1) {

            Map extra = e.getExtra();
            int reply = Integer.parseInt((String) extra.get("reply"));
            int rank = Integer.parseInt((String) extra.get("praise"));

            final Bundle bundle = new Bundle();
            bundle.putInt("reply", reply);
            bundle.putInt("praise", rank);
            postRunOnUi(new UITask(getActivity(), bundle) {
                @Override
                public void run() {
                    Bundle bundle1 = (Bundle) getData();
                    int reply = bundle1.getInt("reply");
                    int rank = bundle1.getInt("praise");
                    // The row is looked up again on the UI thread and updated in place, whether it
                    // is a post or a comment.
                    BaseItemAdapter.Item item = adapter.getListItem(selectedPosition);
                    Object objData = item.getData();
                    if (objData instanceof BookPostItem) {
                        BookPostItem bookPostItem = (BookPostItem) objData;
                        bookPostItem.setReplyCount(reply);
                        bookPostItem.setPraiseCount(rank);
                    } else if (objData instanceof BookCommentItem) {
                        BookCommentItem bookCommentItem = (BookCommentItem) objData;
                        bookCommentItem.setReply(reply);
                        bookCommentItem.setRank(rank);
                    }
                    adapter.notifyDataSetChanged();
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    private void loadPage(final int page, boolean isShowDialog) {
        // While a request is in flight, new requests are dropped rather than queued.
        if (loading) {
            return;
        }
        // The dialog appears only when it is asked for and the fragment is both visible to the
        // user and active.
        if (isShowDialog && getUserVisibleHint() && isPageActive()) {
            showProgressDialog("加载中...");
        }
        if (postMode) {
            loadPostPage(page);
        } else {
            loadCommentPage(page);
        }
    }

    private void loadPostPage(int page) {
        new PostListTask(getActivity(), page, orderType) {

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Setting the flag here rather than in loadPage means it covers the task's whole
                // lifetime, up to onFinally.
                loading = true;
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                handlePostResult((BookPost) t);
            }

            protected void handlePostResult(BookPost result) throws Exception {
                // The helper calls the task's own onSuccess before applying the result.
                super.onSuccess(result);
                BookClubCommentFragment.this.hideStatusLayout();
                // The footer is hidden whenever more pages remain; it is shown only from
                // onBottomRefresh.
                reachedEnd = result.isEnd();
                if (!reachedEnd) {
                    footerView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    List<BookPostItem> posts = result.getPosts();
                    if (posts != null && posts.size() != 0) {
                        // pageIndex moves only when items arrive. For example, with pages 1 to 3
                        // loaded, an empty page 4 leaves pageIndex at 3.
                        if (getPage() == 1) {
                            adapter.clear();
                        }
                        pageIndex = getPage();
                        for (BookPostItem bookPostItem : posts) {
                            adapter.add(bookPostItem, null);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the empty layout; an empty later page changes
                        // nothing.
                        if (getPage() == 1) {
                            BookClubCommentFragment.this.showEmptyLayout("抱歉o(╯□╰)o", "还没有相关内容哟");
                            BookClubCommentFragment.this.onEmptyShown();
                        }
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Errors on later pages keep the rows already shown, and only a page 1 failure
                // shows the error layout.
                if (getPage() == 1) {
                    BookClubCommentFragment.this.showErrorLayout(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Both indicators are completed because either a top or a bottom pull may have
                // started the request.
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                BookClubCommentFragment.this.closeProgressDialog();
                loading = false;
            }

        }.execute();

    }

    private void loadCommentPage(final int page) {
        // Without a book ID, the indicators and dialog are reset and no task is started, so
        // loading stays false.
        if (StringUtil.isEmpty(bookId)) {
            closeProgressDialog();
            listView.setTopRefreshComplete();
            listView.setBottomRefreshComplete();
            return;
        }

        // Same flow as loadPostPage, applied to comments of bookId.
        new CommentListTask(getActivity(), bookId, orderType, page) {

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleCommentResult((BookCommentNew) t);
            }

            protected void handleCommentResult(BookCommentNew result) throws Exception {
                super.onSuccess(result);
                BookClubCommentFragment.this.hideStatusLayout();
                // reachedEnd and footer handling match the post path.
                reachedEnd = result.isEnd();
                if (!reachedEnd) {
                    footerView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    List<BookCommentItem> comments = result.getComments();
                    if (comments != null && comments.size() != 0) {
                        // Page 1 replaces the list, and pageIndex advances only when comments
                        // arrive.
                        if (getPage() == 1) {
                            adapter.clear();
                        }
                        pageIndex = getPage();
                        for (BookCommentItem bookCommentItem : comments) {
                            adapter.add(bookCommentItem, null);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (getPage() == 1) {
                            // The comment version of the empty layout uses its own image and text.
                            BookClubCommentFragment.this.showEmptyLayout(R.drawable.without_book_comment, "该书暂无评论", "立即评论一下吧", false);
                            BookClubCommentFragment.this.onEmptyShown();
                        }
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // As with posts, only a page 1 failure replaces the list with the error layout.
                if (getPage() == 1) {
                    BookClubCommentFragment.this.showErrorLayout(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                BookClubCommentFragment.this.closeProgressDialog();
                // Clearing the flag last lets the next pull start a new request.
                loading = false;
            }

        }.execute();

    }

}
