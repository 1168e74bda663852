/*
 * Shows the end-of-book screen for a Book passed as the "data" extra. The screen has a status
 * badge and color tint chosen by cartoon flag and write status, a single horizontal row of books
 * that BookItemsTask fetches for the book's ID, and actions to share, open the review area, return
 * to the shelf or go back. onCreate finishes at once when no book is given. Otherwise it sets up
 * the share helper, theme, adapter and listeners, then starts two async tasks: one fills the grid
 * and the other stores the cover bitmap in coverBitmap for sharing. onDestroy recycles that bitmap
 * and destroys the adapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookItemsTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import roboguice.inject.InjectView;

public class BookReCommendationActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_bk_rd_go_book_review)
    TextView goReviewView;

    @InjectView(R.id.act_bk_rd_status)
    ImageView statusImage;

    @InjectView(R.id.act_bk_rd_back_layout)
    LinearLayout backLayout;

    @InjectView(R.id.act_bk_recomm_dation_go_bf)
    LinearLayout goBfLayout;

    @InjectView(R.id.act_bk_rd_share_layout)
    LinearLayout shareLayout;

    @InjectView(R.id.act_bk_rd_look_desc)
    TextView lookDescView;

    @InjectView(R.id.act_bk_rd_divider)
    TextView dividerView;

    @InjectView(R.id.act_bk_rd_grid)
    GridView gridView;

    @InjectView(R.id.act_bk_rd_every_body_look_layout)
    LinearLayout everyBodyLookLayout;

    /**
     * Created in onCreate with this activity and true; used by the share button and shareBook.
     */
    ShareHelper shareHelper = null;
    Book book = null;
    private BookItemAdapter adapter;

    /**
     * This intent carries no "data" extra, so onCreate finishes the activity immediately.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BookReCommendationActivity.class);
    }

    /**
     * The book is stored as a Serializable extra under "data", which is the key onCreate reads.
     */
    public static Intent createIntent(Context context, Book bk) {
        Intent intent = new Intent(context, BookReCommendationActivity.class);
        intent.putExtra("data", bk);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bk_recomm_dation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("data");
        // Without a book, none of the views are wired and no tasks are started.
        if (book == null) {
            finish();
        } else {
            if (shareHelper == null) {
                shareHelper = new ShareHelper(this, true);
            }
            backLayout.setOnClickListener(this);
            applyTheme(book);
            adapter = new BookItemAdapter(this);
            gridView.setAdapter(adapter);
            loadRecommendations(book);
            loadCover();
            goReviewView.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            goBfLayout.setOnClickListener(this);
            gridView.setOnItemClickListener(this);
            backLayout.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * The cartoon flag selects one of two color resources, which tint the slogan, the shelf
     * divider, the shelf icon and the shelf text.
     */
    private void applyTheme(Book bk) {
        final boolean isCartoon = book.isCartoonBook();
        int color;
        if (isCartoon) {
            color = getResources().getColor(R.color.col_dc6da0);
        } else {
            color = getResources().getColor(R.color.col_529bff);
        }
        int writeStatus = bk.getWritestatus();
        // A writestatus of 0 or 102 picks the finished badge, and any other value picks the
        // unfinished one. For example, 5 on a cartoon book gives ic_cartoon_unfinished.
        if (writeStatus == 0 || writeStatus == 102) {
            writeStatus = isCartoon ? R.drawable.ic_cartoon_finished : R.drawable.icon_read_complete_end;
        } else {
            writeStatus = isCartoon ? R.drawable.ic_cartoon_unfinished : R.drawable.icon_read_complete_wait;
        }
        statusImage.setImageResource(writeStatus);
        ((ImageView) find(R.id.act_bk_rd_slogan)).setColorFilter(color);
        ((TextView) find(R.id.act_bk_rd_go_book_review)).setBackgroundResource(isCartoon ? R.drawable.sl_cartoon_recommend : R.drawable.sh_user_account_btn_bg);
        find(R.id.act_bk_recomm_dation_go_bf_divider).setBackgroundColor(color);
        ((ImageView) find(R.id.act_bk_recomm_dation_go_bf_img)).setColorFilter(color);
        ((TextView) find(R.id.act_bk_recomm_dation_go_bf_text)).setTextColor(color);
    }

    /**
     * From KitKat on, this hides the navigation bar in immersive mode with a stable layout. On
     * Jelly Bean it only hides navigation, and below that the flags stay 0. The flags are applied
     * only from Honeycomb on, and any exception is printed, not thrown.
     */
    private void hideSystemUi() {
        try {
            int uiOption = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().getDecorView().setSystemUiVisibility(uiOption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while the adapter is empty; the clicked position indexes an adapter
        // item whose data is a BookItem.
        if (adapter != null && adapter.getCount() != 0) {
            BookItem item = (BookItem) adapter.getAdapterItem(position).getData();
            if (item != null) {
                AnalyticsUtil.onEvent("Read_End_Click","大家都在看");
                // Opens the book's details and passes this class's simple name as the caller.
                startActivity(BookDetailsActivity.createIntent(this,item.getId(),item.getTitle(),this.getClass().getSimpleName()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareLayout) {
            shareHelper.setBook(book);
            shareHelper.show();
        }
        else if(v==goBfLayout){
            AnalyticsUtil.onEvent("Read_End_Click","返回书架");
            // Before the shelf tab is shown, EVENT_230 is sent to the BookShelfFragment location
            // through the application's message sender. Then MainActivity opens on TAB_SHELF and
            // this screen finishes.
            BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_230);
            SupperApplication.getDefaultMessageSender().sendEvent(event);
            startActivity(MainActivity.createIntent(this, MainActivity.TAB_SHELF));
            finish();
        }
        else if (v == goReviewView) {
            if (book != null) {
                AnalyticsUtil.onEvent("Read_End_Click","去书评广场");
                // The BookClub is built from the book's ID, description, title and cover URL with
                // 0 as the last argument; the cartoon flag is copied separately because the
                // constructor does not take it.
                BookClub bookClub = new BookClub(book.getBookID(), book.getBookDesc(), book.getBookTitle(),book.getBookCoverURL(), 0);
                bookClub.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.createIntent(this, bookClub, bookClub.isCartoon()));
                finish();
            }
        } else if (v == backLayout) {
            finish();
        }
    }

    /**
     * Shares to one platform with ShareHelper's description and URL for the book and the cached
     * cover, which stays null until the cover task succeeds.
     */
    private void shareBook(SHARE_MEDIA shareMedia) {
        if (book != null) {
            String desc = shareHelper.getShareDescription(book);
            String url = ShareHelper.getBookUrl(book);
            shareHelper.setShareContent(desc, url, coverBitmap);
            shareHelper.setBookId(book.getBookID());
            shareHelper.share(shareMedia);
        }
    }

    private void loadRecommendations(Book bk) {
        if (bk == null) {
            ToastUtil.show(this, "bk is null");
            return;
        }
        // Runs asynchronously. Success fills and shows the recommendation row, and failure hides
        // the row together with its caption and divider.
        new BookItemsTask(this, bk.getBookID()) {

            @Override
            protected void onSuccess(List<BookItem> bookItems) throws Exception {
                showItems(bookItems);
            }

            protected void showItems(List<BookItem> bookItems) throws Exception {
                // The base success handling runs before this activity updates its views.
                super.onSuccess(bookItems);
                // An empty or null result hides the whole recommendation section.
                if (bookItems == null || bookItems.size() == 0) {
                    everyBodyLookLayout.setVisibility(View.GONE);
                    lookDescView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    everyBodyLookLayout.setVisibility(View.VISIBLE);
                    lookDescView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    int allColumnCount = bookItems.size();
                    Context context = getContext();
                    // Example: with 4 items at 2x density (85dp = 170px, 15dp = 30px) the grid is
                    // 4*170 + 3*30 = 770px wide.
                    int gridViewHSpace = ScreenUtil.dip2px(context, 15);
                    int gridViewWidth = ScreenUtil.dip2px(context, 85);

                    // One row holding every item, scrolled horizontally
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(allColumnCount * gridViewWidth + (allColumnCount - 1) * gridViewHSpace,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    gridView.setLayoutParams(layoutParams);
                    gridView.setColumnWidth(gridViewWidth);
                    gridView.setHorizontalSpacing(gridViewHSpace);
                    // NO_STRETCH keeps each column at exactly gridViewWidth, so the computed total
                    // width matches the columns.
                    gridView.setStretchMode(GridView.NO_STRETCH);
                    // One column per item places every item in a single row.
                    gridView.setNumColumns(allColumnCount);
                    gridView.setHorizontalScrollBarEnabled(false);
                    everyBodyLookLayout.setVisibility(View.VISIBLE);
                    // Clearing first means a repeated load replaces the items rather than
                    // appending to them.
                    adapter.clearItems();
                    for (BookItem bookItem : bookItems) {
                        adapter.addItem(bookItem, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                lookDescView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                everyBodyLookLayout.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Filled by the cover task; it is used for sharing and recycled in onDestroy.
     */
    private Bitmap coverBitmap = null;

    /**
     * Skips null bitmaps and bitmaps that are already recycled, so repeated calls are harmless.
     */
    private void recycleBitmap(Bitmap bp) {
        if (bp != null && !bp.isRecycled()) {
            bp.recycle();
        }
    }

    private void loadCover() {
        if (book == null) {
            return;
        }
        // The cover is loaded at 120dp wide.
        int bmWidth = ScreenUtil.dip2px(this, 120);
        String url = null;
        // If the URL lookup throws, url stays null and no cover is loaded.
        try {
            url = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url != null) {
            // The task is given a local cover path from PathUtil together with the remote URL.
            String file = PathUtil.getCoverPath(book);
            ImageLoadTask task = new ImageLoadTask(this, url, file) {
                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    coverBitmap = bitmap;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // A failure is only logged, and coverBitmap keeps its previous value.
                    LogUtil.e(BookReCommendationActivity.this.tag, "Exception:", e);
                }
            };
            task.setImageWidth(bmWidth);
            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(coverBitmap);
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
