/*
 * Splash screen that either sends a first-time user to GuideActivity2 or shows an image and then
 * moves on after a delay. For market_other or first-publish builds it just waits; otherwise
 * SplashLoadTask fetches a bitmap, and its onFinally posts MSG_SHOW_SPLASH. The handler shows that
 * bitmap or a bundled drawable and schedules EVENT_200, which calls jumpToNext to open
 * MainActivity or PreferenceChoiceActivity. splashBitmap and screenInfo are static fields shared
 * between the task callback, the handler and onClick, and onDestroy recycles and clears them.
 * Tapping the image while landing info exists hands it to MainActivity and disables later jumps.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppContast;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ScreenInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.SplashLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.AnalyticsUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 闪屏Activity
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    /**
     * Milliseconds the splash stays up before EVENT_200 fires.
     */
    private final long splashDelay = 2000L;

    /**
     * This must differ from SettingService.EVENT_200, because handleMessage dispatches on
     * msg.what.
     */
    private static final int MSG_SHOW_SPLASH = 4095;

    /**
     * Created only on the splash path; it stays null when the guide path finishes at once, which
     * is why onDestroy checks it.
     */
    private GuideHandler handler = null;

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * a message that finds the activity collected does nothing.
     */
    private static class GuideHandler extends Handler {

        private WeakReference<GuideActivity> activityRef = null;

        public GuideHandler(GuideActivity activity) {
            this.activityRef = new WeakReference<GuideActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (msg.what == SettingService.EVENT_200) {
                activity.jumpToNext();
            } else if (msg.what == MSG_SHOW_SPLASH) {
                try {
                    // Nothing will display the bitmap once the screen is gone, so it is recycled
                    // here.
                    if (activity.destroyed || activity.imageView == null) {
                        activity.recycleBitmap(splashBitmap);
                        return;
                    }
                    // A failed or empty load leaves the bitmap null, and the bundled start image
                    // is shown instead.
                    if (splashBitmap != null) {
                        activity.imageView.setImageBitmap(splashBitmap);
                        AnimationUtil.animateView(activity.imageView, null, 500L);
                    } else {
                        activity.imageView.setImageResource(R.drawable.splash_app_start);
                        AnimationUtil.animateView(activity.imageView, null, 500L);

                    }
                } finally {
                    // This runs on every path out of the try, so a failure to show the image still
                    // leads to the next screen; a screen already destroyed jumps nowhere.
                    if (!activity.destroyed) {
                        activity.scheduleJump(activity.splashDelay);
                    }
                }
            }
        }
    }

    /**
     * Volatile flag set in onDestroy and read by the handler before it shows an image or schedules
     * a jump.
     */
    private volatile boolean destroyed = false;

    /**
     * Cleared by openLand after its own jump, so any EVENT_200 still queued returns without
     * opening a second screen.
     */
    private boolean jumpEnabled = true;

    /**
     * Static so the task callback can hand the bitmap to the handler; onDestroy recycles it and
     * sets it to null, so the next instance never shows a recycled bitmap.
     */
    private static volatile Bitmap splashBitmap = null;

    private ImageView imageView = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    /**
     * Stored with the bitmap; onClick reads its landing info and ID.
     */
    private static volatile ScreenInfo screenInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperActivity.addActivity(this);
        SupperApplication.setFlag(true);
        MainActivity.prepareLaunch(this);
        // A guide flag of 0 sends the user to the guide screen and finishes this one before any
        // handler or view exists.
        if (UserUtil.getGuideFlag() == 0) {
            Intent intent = new Intent(GuideActivity.this, GuideActivity2.class);
            startActivity(intent);
            finish();
        } else {
            handler = new GuideHandler(this);
            imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = SupperApplication.getScreenWidth();
                layoutParams.height = SupperApplication.getScreenHeight();
            }
            imageView.setLayoutParams(layoutParams);
            setContentView(imageView);
            imageView.setOnClickListener(this);
            // These builds skip the download and wait the full delay on a white background.
            if (PathUtil.getAppType() == PathUtil.AppType.market_other) {
                scheduleJump(splashDelay);
            } else {
                if (AppContast.isFirstPublish()) {
                    scheduleJump(splashDelay);
                } else {
                    loadSplash();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void scheduleJump(long delay) {
        handler.sendEmptyMessageDelayed(SettingService.EVENT_200, delay);
    }

    private void loadSplash() {
        new SplashLoadTask() {

            @Override
            protected void onSuccess(Object t) {
                this.handleSplash((Bitmap) t);
            }

            protected void handleSplash(Bitmap bitmap) {
                super.onSuccess(bitmap);
                // Kept in the static field for the handler, which reads it when MSG_SHOW_SPLASH
                // arrives.
                splashBitmap = bitmap;
                screenInfo = getScreenInfo();
                // The page view is logged only when the screen info carries a non-empty ID.
                if(screenInfo!=null){
                    String id=screenInfo.getId();
                    if(StringUtil.isNotEmpty(id)){
                        HashMap<String,String> map=new HashMap<String, String>();
                        map.put("Splash_PV",id);
                        AnalyticsUtil.onEvent(SupperApplication.getInstance(),"Splash_PV",map);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Posted from onFinally, so the image step and the timed jump happen whether the
                // load succeeded or failed.
                handler.sendEmptyMessage(MSG_SHOW_SPLASH);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // A jump still queued would start the next screen after the user left.
        if (handler != null) {
            handler.removeMessages(SettingService.EVENT_200);
        }
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView.setImageBitmap(null);
        }
        // The handler may already have recycled this bitmap; recycleBitmap skips one that is
        // recycled.
        recycleBitmap(splashBitmap);
        splashBitmap = null;
        screenInfo = null;
        imageView=null;
    }

    /**
     * Ignores null and already recycled bitmaps, so the handler and onDestroy can both call it on
     * the same one.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
        }
    }

    private void jumpToNext() {
        if (!jumpEnabled)
            return;
        // With a preference ID set the user goes to the main screen; otherwise they choose
        // preferences first.
        if (UserUtil.isPerfIdSet()) {
            startActivity(MainActivity.createIntent(this));
        } else {
            startActivity(PreferenceChoiceActivity.createIntent(this, getLocation()));
        }
        finish();
    }

    protected Location getLocation() {
        return new Location(this.getClass().getName());
    }

    @Override
    public void onClick(View view) {
        // Taps do anything only when the splash carries landing info; otherwise the timed jump
        // proceeds.
        if (view == imageView) {
            if (screenInfo != null) {
                MsgLandModel msgLandModel = screenInfo.getLand();
                if (msgLandModel != null) {
                    openLand(msgLandModel);
                    // openLand has already jumped and cleared jumpEnabled, so when this message is
                    // handled jumpToNext returns without starting anything.
                    handler.sendEmptyMessage(SettingService.EVENT_200);
                    String id=screenInfo.getId();
                    HashMap<String,String> map=new HashMap<String, String>();
                    map.put("Splash_Click",id);
                    AnalyticsUtil.onEvent(this,"Splash_Click",map);
                }
            }
        }
    }

    /**
     * Marks the landing as coming from this screen and stores it on MainActivity before jumping
     * there. jumpEnabled is cleared after the jump, so queued EVENT_200 messages start nothing
     * more.
     */
    private void openLand(MsgLandModel msgLandModel) {
        msgLandModel.setFrom(MsgLandModel.FROM_GUIDE);
        MainActivity.setPendingLand(msgLandModel);
        jumpToNext();
        jumpEnabled = false;
    }

}
