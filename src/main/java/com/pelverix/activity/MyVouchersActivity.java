package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The user's vouchers.
 */
public class MyVouchersActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MyVouchersActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的礼券");
    }
}
