package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * Opening (buying) VIP.
 */
public class OpenVipActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OpenVipActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("开通VIP");
    }
}
