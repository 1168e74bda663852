/*
 * Hosts a BookHotFragment in act_hot_content and titles the action bar from the "title" extra. The
 * fragment receives all of the intent's extras, including hobby_id, as its arguments.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookHotFragment;

/**
 * The store page (hot cards and their books) of one reading preference (BookHobby id, e.g. 1 男频, 2 女频),
 * titled with its name.
 */
public class HotActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context, int hobbyId, String title) {
        Intent intent = new Intent(context, HotActivity.class);
        intent.putExtra("hobby_id", hobbyId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            BookHotFragment fragment = new BookHotFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.act_hot_content, fragment).commit();
        }
    }
}
