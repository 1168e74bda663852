/*
 * Shows one user's home page for the uid extra: a header line with the user's nick and total
 * number of book reviews, then his first page of dynamics in a ClubCommentAdapter. One BaseTask
 * fetches the home page and page 1 of the dynamics in its background call. onSuccess then fills
 * the header and replaces the adapter's content, and onDestroy releases the adapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.ClubCommentAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.PersonHomePageResult;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * The home page of one user, given by the user id: his name and what he wrote, his comments on books.
 */
public class PersonHomePageActivityNew extends SupperActivity {

    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    @Inject
    UserApi userApi;

    private TextView nameText;

    private ClubCommentAdapter adapter;

    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("个人主页");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is built in code and added before setAdapter; passing false makes it not
        // selectable.
        nameText = new TextView(this);
        // The padding is in pixels, while the text size is in scaled pixels.
        nameText.setPadding(24, 24, 24, 24);
        nameText.setTextSize(16);
        listView.addHeaderView(nameText, null, false);
        adapter = new ClubCommentAdapter(this);
        listView.setAdapter(adapter);
        // If the extra is missing, null is passed to both API calls.
        load(getIntent().getStringExtra("uid"));
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter before the activity's own teardown.
        adapter.release();
        super.onDestroy();
    }

    private void load(final String uid) {
        new BaseTask<PersonHomePageListResult>(this) {
            // Set in call next to the dynamics request, so that onSuccess can read both results.
            private PersonHomePageResult page;

            @Override
            public PersonHomePageListResult call() throws Exception {
                page = userApi.getUserHomePage(uid);
                // Only page 1 is requested; nothing on this screen asks for a later page.
                return userApi.getUserDynamics(uid, 1);
            }

            @Override
            protected void onSuccess(PersonHomePageListResult dynamics) throws Exception {
                super.onSuccess(dynamics);
                // For example, the nick "Reader" with a total of 12 gives "Reader  12 条书评".
                nameText.setText(page.getUser().getNick() + "  " + dynamics.getTotal() + " 条书评");
                // Clearing first means a reload replaces the list instead of adding to it; the
                // change is announced once, after all adds.
                adapter.clear();
                for (BookCommentItem comment : dynamics.getDynamics()) {
                    adapter.add(comment, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
