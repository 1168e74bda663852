package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase screen of one chapter of an online book (it shows a BuyView). Chapters it has
 * already fetched in the background are kept by id, so the view does not offer them for sale.
 */
public class SignleBuyActivity extends SupperActivity {

    private static final String PREFS_NAME = "signle_buy";

    private static final String KEY_AUTO_BUY = "auto_buy";

    /** chapter id -> chapter text of the chapters fetched while this screen is open */
    private final Map<String, String> preloadedChapters = new HashMap<String, String>();

    /** Whether the user chose to buy the next paid chapters automatically (saved; off by default). */
    public static boolean isAutoBuy() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_AUTO_BUY, false);
    }

    public static void setAutoBuy(boolean autoBuy) {
        SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_AUTO_BUY, autoBuy).apply();
    }

    public Map<String, String> getPreloadedChapters() {
        return preloadedChapters;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("购买章节");
    }
}
