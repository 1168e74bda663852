package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The screen where the user picks the categories recommendations are made from.
 */
public class PersonalityRecommendCustomActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalityRecommendCustomActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("自定义分类");
    }
}
