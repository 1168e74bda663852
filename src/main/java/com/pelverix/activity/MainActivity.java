package com.pelverix.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.sign.SignActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookCartoonFragment;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.MsgLandModel;
import com.pelverix.util.LandUtil;

/**
 * The main screen: three tabs hosting the shelf, the store and the comics page. A landing left
 * with setPendingLand is opened once the screen is up.
 */
public class MainActivity extends SupperActivity implements View.OnClickListener {

    public static final int TAB_SHELF = 0;

    public static final int TAB_HOT = 1;

    public static final int TAB_CARTOON = 2;

    private static final String EXTRA_TAB = "tab";

    private static final String FRAGMENT_TAG = "main_tab_";

    /** Set by prepareLaunch when the app is launched, cleared once this screen is created. */
    private static volatile boolean launchPending = false;

    private static volatile MsgLandModel pendingLand = null;

    private TextView[] tabViews;

    private int currentTab = -1;

    /** The intent that brings the main screen up, on the tab it shows (the shelf when it is new). */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The intent that brings the main screen up on the given tab (TAB_SHELF, TAB_HOT, TAB_CARTOON). */
    public static Intent createIntent(Context context, int tab) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }

    public static Intent getLaunchIntent(Context context) {
        return createIntent(context);
    }

    /**
     * Called by the launcher screen: from now until this screen is created, whichever screen ends
     * the start (the preference choice) has to open it.
     */
    public static void prepareLaunch(Activity activity) {
        launchPending = true;
    }

    public static boolean isLaunchPending() {
        return launchPending;
    }

    /** A landing to open (through LandUtil) once the main screen is up. */
    public static void setPendingLand(MsgLandModel model) {
        pendingLand = model;
    }

    /** Downloads the file at url into the public download folder under fileName, with a notification. */
    public static void startDownload(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) SupperApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchPending = false;
        tabViews = new TextView[]{(TextView) find(R.id.act_main_tab_shelf), (TextView) find(R.id.act_main_tab_hot),
                (TextView) find(R.id.act_main_tab_cartoon)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        selectTab(getIntent().getIntExtra(EXTRA_TAB, TAB_SHELF));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_SHELF));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgLandModel land = pendingLand;
        if (land != null) {
            pendingLand = null;
            LandUtil.dispatch(this, land);
        }
    }

    /** The daily sign-in, in the menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "每日签到");
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "搜索");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(SignActivity.createIntent(this));
            return true;
        }
        if (item.getItemId() == Menu.FIRST + 1) {
            startActivity(BookSearchActivity.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                selectTab(i);
            }
        }
    }

    /** Shows the tab's fragment (made when first shown) and hides the others. */
    private void selectTab(int tab) {
        if (tab < 0 || tab >= tabViews.length || tab == currentTab) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tabViews.length; i++) {
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG + i);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.act_main_content, newTabFragment(i), FRAGMENT_TAG + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.col_529bff : R.color.col_919191));
        }
        // A new intent can arrive after the state was saved; the tab is then not part of it.
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    private Fragment newTabFragment(int tab) {
        if (tab == TAB_HOT) {
            return new BookHotFragment();
        } else if (tab == TAB_CARTOON) {
            return new BookCartoonFragment();
        }
        return new BookShelfFragment();
    }
}
