/*
 * Lists the user's purchase records as plain text rows in a pull-to-refresh list. An ArrayAdapter
 * is attached while empty, and then BuyRecordListTask fills it with one row per record once it
 * succeeds.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BuyRecord;
import com.pelverix.task.BuyRecordListTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The user's purchases paid in gold (BuyRecordListTask), the newest first: a title and the gold paid each.
 * Opened from the recharge screen's menu.
 */
public class BuyRecordListActivity extends SupperActivity {

    @InjectView(R.id.act_book_list_view)
    PullToRefreshListView listView;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BuyRecordListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("购买记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is attached before the load starts, so the list stays empty until the task
        // returns. ArrayAdapter.add notifies the list itself by default, so no explicit refresh
        // follows.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        new BuyRecordListTask(this) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object records) throws Exception {
                // The result arrives typed as Object and is cast to a list of records. A record
                // with title "A" and 30 gold becomes the row "A  30金币".
                for (BuyRecord record : (List<BuyRecord>) records) {
                    adapter.add(record.getTitle() + "  " + record.getGoldNum() + "金币");
                }
            }
        }.execute();
    }
}
