package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The exchange centre, where the user redeems codes.
 */
public class UserExchangeCenterActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, UserExchangeCenterActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("兑换中心");
    }
}
