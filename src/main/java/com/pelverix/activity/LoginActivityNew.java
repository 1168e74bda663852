package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The login screen.
 */
public class LoginActivityNew extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_login_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("登录");
    }
}
