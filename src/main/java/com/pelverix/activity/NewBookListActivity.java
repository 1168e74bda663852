package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The VIP books of one kind of request (a VIPReqType value) for one id, e.g. a sub-category,
 * titled with its name.
 */
public class NewBookListActivity extends SupperActivity {

    public static Intent createIntent(Context context, int reqType, String id, String name) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("req_type", reqType);
        intent.putExtra("id", id);
        intent.putExtra("title", name);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }
}
