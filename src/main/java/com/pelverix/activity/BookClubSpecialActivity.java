package com.pelverix.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.fragment.BookClubCommentFragmentChild;
import com.pelverix.model.BookClub;

/**
 * A book club: either the posts of a titled area (such as "书荒互助区") or the comments on one book, in two tabs:
 * the newest first and the hottest first (the list fragment reads its order from its "tab_name").
 */
public class BookClubSpecialActivity extends SupperActivity implements View.OnClickListener {

    private static final String FRAGMENT_TAG = "club_tab_";

    private TextView[] tabViews;

    private int currentTab = -1;

    public static Intent getLaunchIntent(Context context, String title) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createIntent(Context context, BookClub bookClub, boolean cartoon) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        putExtraData(intent, bookClub);
        intent.putExtra("cartoon", cartoon);
        return intent;
    }

    /** The posts of a titled area (opened without a BookClub), rather than one book's comments. */
    public boolean isPostMode() {
        return !(getExtraData() instanceof BookClub);
    }

    /** The book whose comments are shown; null in post mode. */
    public String getBookId() {
        return isPostMode() ? null : ((BookClub) getExtraData()).getBookId();
    }

    /** The club of the book whose comments are shown: a book's club goes by the book's id. */
    public String getClubId() {
        return getBookId();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabViews = new TextView[]{(TextView) find(R.id.act_book_club_special_tab_latest),
                (TextView) find(R.id.act_book_club_special_tab_hot)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                selectTab(i);
            }
        }
    }

    /** Shows the tab's list (made when first shown; the second tab's is the child page) and hides the other. */
    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tabViews.length; i++) {
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG + i);
            if (i == tab) {
                if (fragment == null) {
                    fragment = i == 0 ? new BookClubCommentFragment() : new BookClubCommentFragmentChild();
                    Bundle args = new Bundle();
                    args.putInt("tab_name", i);
                    fragment.setArguments(args);
                    transaction.add(R.id.act_book_club_special_content, fragment, FRAGMENT_TAG + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.col_529bff : R.color.col_919191));
        }
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return new ActionBarMenu(title != null ? title : "书评广场");
    }
}
