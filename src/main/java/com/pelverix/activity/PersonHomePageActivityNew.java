package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The home page of one user, given by the user id.
 */
public class PersonHomePageActivityNew extends SupperActivity {

    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("个人主页");
    }
}
