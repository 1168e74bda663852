package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookClub;

/**
 * A book club: either the posts of a titled area (such as "书荒互助区") or the comments on one book.
 */
public class BookClubSpecialActivity extends SupperActivity {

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
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return new ActionBarMenu(title != null ? title : "书评广场");
    }
}
