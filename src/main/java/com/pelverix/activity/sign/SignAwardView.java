/*
 * Shows the sign-in reward panel, with the coupon count and, when the signer offers at least three
 * recommended books, a row of three of them and a button that adds them all to the shelf. bind
 * stores the Signer, writes the coupon count and builds the list. show makes the panel visible and
 * rebuilds the list. It then runs a shelf check on the shown ids and animates the card. The
 * add-all button starts AddBooksByIdsTask, hands its books to BookSaveTask, and each task's
 * outcome restyles the button through updateAddButton. release detaches the view and drops the
 * signer, after which task callbacks skip their toasts and button updates.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.RecommendBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.AddBooksByIdsTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日签到-签到领取奖励视图
 */
public class SignAwardView implements View.OnClickListener, SignPanel {

    /**
     * The constructor inflates the layout at once, so a new panel exists but stays GONE until show
     * is called.
     */
    public static SignAwardView create(Context context) {
        return new SignAwardView(context);
    }

    /**
     * Set by bind and cleared by release. Until then isSignerReady is false, so refreshRecommend,
     * show and the shelf tasks return early.
     */
    private Signer signer;

    private View rootView;
    private View contentView;
    private View recommendLayout;
    private TextView couponNumberText;
    private TextView changeButton;
    private ImageView closeButton;
    private FamiliarRecyclerView recommendRecycler;
    /**
     * Created on first use in refreshRecommend and kept while it holds at least three items, so
     * later refreshes do not rebuild the list.
     */
    private RecommendBookAdapter recommendAdapter;
    // 推荐的书籍id集合
    private List<String> bookIds;

    /**
     * Supplied through setAnimators. When showAnimator is null, show falls back to a 500 ms scale
     * animation of the card.
     */
    private Animator showAnimator;
    private Animator hideAnimator;

    private SignAwardView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the host has to attach getView() itself.
        rootView = View.inflate(context, R.layout.sign_award_layout, null);
        contentView = rootView.findViewById(R.id.sign_award_content);
        recommendLayout = rootView.findViewById(R.id.sign_award_recommend_layout);
        couponNumberText = (TextView) rootView.findViewById(R.id.sign_award_coupon_number);
        changeButton = (TextView) rootView.findViewById(R.id.sign_award_change_btn);
        closeButton = (ImageView) rootView.findViewById(R.id.sign_award_close);
        recommendRecycler = (FamiliarRecyclerView) rootView.findViewById(R.id.sign_award_recommend_recycler);

        // Registering the root makes taps on the backdrop land here. onClick matches neither
        // button for it and does nothing, so those taps are consumed without effect.
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        rootView.setVisibility(View.GONE);
    }

    /**
     * When rootView is null, inflates the layout again with the bound signer's context.
     */
    public View getView() {
        if (rootView == null) {
            initView(signer.getContext());
        }
        return rootView;
    }

    private void refreshRecommend() {
        if (!isSignerReady()) {
            return;
        }

        List<BookItem> datas = signer.getRecommendBooks();
        // Fewer than three books, or a null list, switches to the plain background and hides both
        // the list and the add-all button.
        if (datas != null && datas.size() >= 3) {
            recommendLayout.setBackgroundResource(R.drawable.sign_recomment_bg_more);
            recommendRecycler.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);

            // The list is rebuilt only when there is no adapter yet or it holds fewer than three
            // items. Once filled, a later bind with other books keeps the first three shown and
            // the same bookIds.
            if (recommendAdapter == null || recommendAdapter.getItemCount() < 3) {
                // 显示数据
                bookIds = new ArrayList<>(3);

                int[] sizes = signer.getScreenSize();
                int outerPadding = ScreenUtil.dip2px(signer.getContext(), 68);
                int itemPadding = ScreenUtil.dip2px(signer.getContext(), 28) * 2;
                // Three columns share the width left after the outer and per-item padding. With
                // sizes[0] = 1080 and a dip2px factor of 3, 1080 - 204 - 168 = 708, and 708 / 3
                // gives an item width of 236.
                int itemWidth = (int) ((sizes[0] - outerPadding - itemPadding) / 3f);

                recommendAdapter = new RecommendBookAdapter(signer.getContext(), itemWidth);
                recommendRecycler.setAdapter(recommendAdapter);

                // Only the first three entries are used, however many the signer returns.
                for (int i = 0; i < 3; i++) {
                    BookItem item = datas.get(i);
                    recommendAdapter.addItem(item, null);
                    bookIds.add(item.getId());
                }
                // A single notify after all three items are added.
                recommendAdapter.notifyDataSetChanged();
            }
        } else {
            recommendLayout.setBackgroundResource(R.drawable.sign_recomment_bg);
            recommendRecycler.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Signer signer) {
        // A null signer is ignored, and any earlier binding stays in place.
        if (signer == null) {
            return;
        }
        this.signer = signer;

        // 显示优惠券
        int couponNumber = signer.getCouponCount();
        couponNumberText.setText(String.valueOf(couponNumber));

        // 检测推荐书籍
        refreshRecommend();
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        // Needs both a bound signer and a live view, so show does nothing before bind or after
        // release.
        if (!isSignerReady() || rootView == null) {
            return;
        }

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        // 检测推荐书籍
        refreshRecommend();

        addBookIdsToShelf(bookIds);

        // 显示动画
        if (showAnimator != null) {
            // The supplied animator is retargeted to the card rather than the root, so the
            // backdrop appears at once while only the card animates.
            showAnimator.setTarget(contentView);
            showAnimator.start();
        } else {
            ValueAnimator animator = ObjectAnimator.ofFloat(contentView, "scale", 0, 1);
            // The listener writes each animated value to both scaleX and scaleY, growing the card
            // from 0 to full size.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    contentView.setScaleX(value);
                    contentView.setScaleY(value);
                }
            });
            animator.setDuration(500);
            animator.start();
        }

        // The page-view event is logged only when the book row is showing, which means at least
        // three recommended books.
        if (recommendRecycler.getVisibility() == View.VISIBLE) {
            AnalyticsUtil.onEvent("Sign_Book_PV");
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            if (hideAnimator != null) {

            }
            else if (rootView.getVisibility() == View.VISIBLE) {
                // Reached only when no hide animator is set.
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void release() {
        // AdapterView.removeView throws UnsupportedOperationException, and RecyclerView children
        // are managed by its adapter. A root inside such a parent is left in place, while any
        // other parent has it removed.
        if (rootView != null && rootView.getParent() != null) {
            boolean adapterParent = rootView.getParent() instanceof AdapterView
                    || rootView.getParent() instanceof RecyclerView;
            if (adapterParent) {
                // 父视图为 AdapterView 或 RecyclerView 时不移除
            } else {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // After these fields are cleared, isSignerReady returns false and updateAddButton returns
        // early, so callbacks of tasks still running make no UI changes.
        rootView = null;
        recommendLayout = null;
        couponNumberText = null;
        changeButton = null;
        recommendRecycler = null;
        showAnimator = null;
        hideAnimator = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks before bind or after release are ignored.
        if (signer == null) {
            return;
        }

        if (v == closeButton) {
            signer.close();
        } else if (v == changeButton) {
            // The button is disabled and shows progress text at once, so repeat taps cannot start
            // a second add. updateAddButton re-enables it when a task fails or the save reports
            // false.
            changeButton.setEnabled(false);
            changeButton.setText("正在加入...");
            addAllRecommended();

            AnalyticsUtil.onEvent("Sign_Book_Add_All");
        }
    }

    public boolean isAttached() {
        return rootView != null && rootView.getParent() != null;
    }

    public void removeFromParent() {
        if (rootView != null && rootView.getParent() != null) {
            boolean adapterParent = rootView.getParent() instanceof AdapterView
                    || rootView.getParent() instanceof RecyclerView;
            if (adapterParent) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } else {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    /**
     * An empty or null id list shows the button as enabled, meaning not all books are on the
     * shelf, and no task is started.
     */
    private void addBookIdsToShelf(List<String> bookIds) {
        if (bookIds == null || bookIds.size() == 0) {
            updateAddButton(false);
            return;
        }
        if (!isSignerReady()) {
            return;
        }

        // When the shelf task finishes, its isAllInShelf() result decides whether the button reads
        // as all added (disabled) or addable (enabled).
        new ShelfTasks.RefreshShelfTask(signer.getContext(), bookIds) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                updateAddButton(isAllInShelf());
            }
        }.execute();
    }

    /**
     * 根据加入状态更新按钮
     *
     * @param added true-已加入
     */
    private void updateAddButton(boolean added) {
        // The button is cleared by release, so late task callbacks stop here.
        if (changeButton == null) {
            return;
        }

        // Added puts the button in a disabled gray state. Not added restores the enabled add-all
        // style, and in both states the text colour is white.
        if (added) {
            changeButton.setEnabled(false);
            changeButton.setText("均已加入书架");
            changeButton.setTextColor(0xffFFFFFF);
            changeButton.setBackgroundResource(R.drawable.sh_gray_radio15);
        } else {
            changeButton.setEnabled(true);
            changeButton.setText("全部加入书架");
            changeButton.setTextColor(0xffFFFFFF);
            changeButton.setBackgroundResource(R.drawable.sh_sign_add_shelf_bg);
        }
    }

    private void addAllRecommended() {
        if (!isSignerReady() || recommendAdapter == null) {
            return;
        }

        // The ids of BookItem entries are joined with ":::" in adapter order, so ids a, b and c
        // become "a:::b:::c".
        int count = recommendAdapter.getItemCount();
        StringBuffer bookIds = new StringBuffer();
        for (int i = 0; i < count; i++) {
            Object data = recommendAdapter.getItemInfo(i).getData();
            if (data instanceof BookItem) {
                BookItem bookItem = (BookItem) data;
                bookIds.append(bookItem.getId());
                if (i < count - 1) {
                    bookIds.append(":::");
                }
            }
        }

        // On success the task's result is cast to List<Book> and passed to onBooksAdded, which
        // saves the books and logs them.
        new AddBooksByIdsTask(signer.getContext(), bookIds.toString()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                List<Book> books = (List<Book>) o;
                onBooksAdded(books);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure, a retry toast is shown if the panel is still bound, and the button
                // is re-enabled so the user can try again.
                super.onException(e);
                if (isSignerReady()) {
                    ToastUtil.show(signer.getContext(), "加入失败，请重试");
                }
                updateAddButton(false);
            }

            // Calls the base onSuccess first, then starts the local save and logs one
            // "Sign_Book_Add_Done" event per book with its title.
            protected void onBooksAdded(List<Book> books) throws Exception {
                super.onSuccess(books);
                saveBooks(books);

                for (Book book : books) {
                    AnalyticsUtil.onEvent("Sign_Book_Add_Done",
                            book.getBookTitle());
                }
            }
        }.execute();
    }

    private void saveBooks(List<Book> books) {
        if (!isSignerReady()) {
            return;
        }
        // The saved flag chooses the toast text and the button state. Only a true result also
        // triggers SupperActivity.refreshBookGroup.
        new BookSaveTask(signer.getContext(), books) {
            @Override
            protected void onSuccess(Boolean saved) throws Exception {
                onSaved(saved);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A save exception shows the same retry toast and re-enables the button, as the
                // add task does.
                super.onException(e);
                if (isSignerReady()) {
                    ToastUtil.show(signer.getContext(), "加入失败，请重试");
                }
                updateAddButton(false);
            }

            protected void onSaved(Boolean flag) throws Exception {
                super.onSuccess(flag);
                if (isSignerReady()) {
                    ToastUtil.show(signer.getContext(), flag ? "已加入书架！" : "加入失败，请重试");
                }
                updateAddButton(flag);
                if (flag) {
                    SupperActivity.refreshBookGroup(0);
                }
            }
        }.execute();
    }

    /**
     * Bound means a signer is set and it has a context. Every task callback checks this before
     * showing a toast.
     */
    private boolean isSignerReady() {
        return signer != null && signer.getContext() != null;
    }

}
