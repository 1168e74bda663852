/*
 * Loads the signed-in user's vouchers in an account task and shows them as plain text rows in one
 * list. For each month string returned by getCouponList there is a header row with the month,
 * followed by one row for each coupon that getCouponItems returns for that month. The load starts
 * from onResume: the first time it always runs, and on later resumes it runs only while
 * AccountCache returns an account. On success the whole list is replaced, and the empty text is
 * shown or hidden to match.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.ServerException;
import com.pelverix.model.VouchersDetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * The user's vouchers: each month the user got coupons in (UserApi.getCouponList), followed by the coupons of
 * that month (getCouponItems).
 */
public class MyVouchersActivity extends SupperActivity {

    @Inject
    UserApi userApi;

    @InjectView(R.id.act_book_list_view)
    PullToRefreshListView listView;

    @InjectView(R.id.act_book_list_empty_tv)
    TextView emptyView;

    /**
     * One adapter of plain strings is reused: each successful load clears it and fills it again.
     */
    private ArrayAdapter<String> adapter;

    /** The list was asked for once: later it is loaded again only with a login (the one it asked for). */
    private boolean asked = false;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MyVouchersActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的礼券");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // Only the text is set here; the visibility of the empty view changes only after a load
        // succeeds.
        emptyView.setText("暂无礼券");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also after the login
        if (!asked || AccountCache.getAccount(this) != null) {
            // Set before loading so that later resumes without an account skip the load. For
            // example, on the first resume with no account, asked is false and the load runs; on
            // the next resume, still without an account, it is skipped.
            asked = true;
            loadVouchers();
        }
    }

    private void loadVouchers() {
        new AccountAuthenticatedTask(this) {
            @Override
            protected Object call(Account account) throws Exception {
                JSONObject list = new JSONObject(userApi.getCouponList(account.name));
                // Success needs the status to be exactly the string "1". Any other value,
                // including a missing status, throws a ServerException that carries the server's
                // message.
                if (!"1".equals(list.optString("status"))) {
                    throw new ServerException("FindCouponList", list.optString("message"));
                }
                // If returnJSON is missing, months is null and the loop condition stops at once,
                // so the result is an empty list and the empty text shows.
                JSONArray months = list.optJSONArray("returnJSON");
                List<String> rows = new ArrayList<String>();
                for (int i = 0; months != null && i < months.length(); i++) {
                    rows.add(months.getString(i));
                    // This is one extra request for each month, made inside the same background
                    // call. For example, two months with three and zero coupons give the rows:
                    // month one, its three coupon rows, then month two.
                    for (VouchersDetailInfo item : userApi.getCouponItems(account.name, months.getString(i))) {
                        // A coupon row is the date, the title and the amount with a leading plus
                        // sign, separated by two spaces.
                        rows.add(item.getDate() + "  " + item.getTitle() + "  +" + item.getAmount());
                    }
                }
                return rows;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object rows) throws Exception {
                // Clearing first stops rows from an earlier resume from piling up under the new
                // ones.
                adapter.clear();
                adapter.addAll((List<String>) rows);
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
