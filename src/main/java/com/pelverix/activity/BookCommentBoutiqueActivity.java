package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The selected book reviews and recommendations.
 */
public class BookCommentBoutiqueActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书评书荐");
    }
}
