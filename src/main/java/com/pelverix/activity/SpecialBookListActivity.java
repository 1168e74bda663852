/*
 * Lists the book series from BookService as plain text rows and opens a series' books on a tap.
 * onCreate attaches the adapter to the list before the background task starts, so onSuccess fills
 * the adapter the list already shows. Each row displays its Special's toString, as
 * simple_list_item_1 does.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Special;

import java.util.List;

import api.BookService;
import roboguice.inject.InjectView;

/**
 * The list of book series (specials); a tap opens the series' books.
 */
public class SpecialBookListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @Inject
    BookService bookService;

    @InjectView(R.id.act_book_list_view)
    PullToRefreshListView listView;

    private ArrayAdapter<Special> adapter;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, SpecialBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("专题列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and is filled only when the series request succeeds.
        adapter = new ArrayAdapter<Special>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new BaseTask<List<Special>>(this) {
            @Override
            public List<Special> call() throws Exception {
                // Only the first page of series is requested, and nothing here asks for later
                // pages.
                return bookService.getSeriesList(1);
            }

            @Override
            protected void onSuccess(List<Special> specials) throws Exception {
                // ArrayAdapter.addAll refreshes the list itself, so the rows appear without a
                // separate notify call.
                adapter.addAll(specials);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the list view rather than the adapter. The instanceof check
        // ignores any row whose data is not a Special.
        Object special = parent.getItemAtPosition(position);
        if (special instanceof Special) {
            // The false flag marks a plain series, so a tap on a book there opens its details and
            // not its reward ranking.
            startActivity(SpecialBookDetailsActivity.getLaunchIntent(this, (Special) special, false));
        }
    }
}
