package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The VIP zone: the VIP books of every category.
 */
public class VIPZoneActivity extends NewBookListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class).putExtra("title", "VIP专区");
    }
}
