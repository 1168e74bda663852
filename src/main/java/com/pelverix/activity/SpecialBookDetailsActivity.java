package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Special;

/**
 * The books of one series (book list); a reward series is shown as a reward.
 */
public class SpecialBookDetailsActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context, Special special, boolean reward) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        intent.putExtra("series_id", special.getSeriesID());
        putExtraData(intent, special);
        intent.putExtra("reward", reward);
        return intent;
    }

    public static Intent createIntent(Context context, String seriesId) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        intent.putExtra("series_id", seriesId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书单详情");
    }
}
