package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.SmallCategory;

/**
 * The books of one sub-category, titled with its name.
 */
public class ClassifyDetailsActivity extends SupperActivity {

    public static Intent createIntent(Context context, SmallCategory category) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        putExtraData(intent, category);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(((SmallCategory) getExtraData()).getName());
    }
}
