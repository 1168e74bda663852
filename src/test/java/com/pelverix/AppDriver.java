package com.pelverix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelverix.account.AccountCache;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.UserDao;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android would: the launcher intent from the manifest starts the first
 * screen, the services and screens the app starts are created in turn, and the clock and the main looper move on
 * while background work finishes.
 */
public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity current;

    private final List<Activity> opened = new ArrayList<Activity>();

    /** Starts the launcher screen and the services the app asked for. */
    public Activity launch() throws Exception {
        // frames come at a device's pace, so a screen that lays out again before every frame moves on with the clock
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startServices();
        open(launcher);
        return current;
    }

    /** A rule that starts the stand-in book server before each test and stops it after. */
    public static StandInServer standInServer() {
        return new StandInServer(false);
    }

    /** As {@link #standInServer()}, and after the server stops the accounts cached while the app ran are forgotten. */
    public static StandInServer standInServerResettingAccounts() {
        return new StandInServer(true);
    }

    /** The stand-in book server around each test; {@link #running()} is the server of the test. */
    public static class StandInServer extends ExternalResource {

        private final boolean resetAccounts;

        private BookServer running;

        StandInServer(boolean resetAccounts) {
            this.resetAccounts = resetAccounts;
        }

        public BookServer running() {
            return running;
        }

        @Override
        protected void before() throws Throwable {
            // native graphics sets up its JNI class references on first use: here, on the test's thread, and not
            // in a background task that loads a cover (that can abort the JVM)
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            running = BookServer.start();
        }

        @Override
        protected void after() {
            BookServer.stop();
            if (resetAccounts) {
                AccountCache.reset();
            }
        }
    }

    /** Marks the first-run guide as seen and a reading preference as chosen, so a launch goes on to the main screen. */
    public static void markGuideSeenAndPreferenceChosen() {
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfIdSet(true, "test");
    }

    /** As {@link #markGuideSeenAndPreferenceChosen()}, with the given reading preference. */
    public static void markGuideSeenAndPreferenceChosen(int perfId) {
        UserUtil.setPerfId(perfId);
        markGuideSeenAndPreferenceChosen();
    }

    /**
     * Logs the user in on the device as the app stores a login: the current user (with the balance the server last
     * told), the user table and the device's account with the password.
     */
    public static void logInOnTheDevice(String userId, String password, float gold) {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserID(userId);
        user.setIsLogin("true");
        user.setAndroidGoldNum(gold);
        UserUtil.saveUser(user);
        RoboGuice.getInjector(app).getInstance(UserDao.class).saveUser(user);
        AccountManager.get(app).addAccountExplicitly(new Account(userId, AccountCache.getAccountType(app)), password, null);
    }

    /** A landing (as a pushed message carries it) of the type with its parameters. */
    public static MsgLandModel landingModel(int type, int paramCount, String param1, String param2) {
        MsgLandModel model = new MsgLandModel();
        model.setLandType(type);
        model.setParamCount(paramCount);
        model.setParam1(param1);
        model.setParam2(param2);
        return model;
    }

    /** Taps the item at the position of a list or grid (its id the position too). */
    public static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Launches the app and lets time pass until the main screen is in front, for at most 10 s; returns the screen in front. */
    public Activity launchUntilMainScreen() throws Exception {
        launch();
        return runUntil(MainActivity.class, Duration.ofSeconds(10));
    }

    public Activity current() {
        return current;
    }

    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        opened.add(current);
    }

    /** Every screen opened so far, in order. */
    public List<Activity> opened() {
        return opened;
    }

    /**
     * Lets the given time pass, in real time (background work such as requests runs on real threads) and follows every screen
     * the app opens meanwhile; returns the screen in front.
     */
    public Activity runFor(Duration time) throws Exception {
        long steps = Math.max(1, time.toMillis() / 100);
        for (long i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
            Intent next;
            while (current != null && (next = nextStarted()) != null) {
                open(next);
            }
        }
        return current;
    }

    /** Lets time pass until the given screen is in front, for at most the given time; returns the screen in front. */
    public Activity runUntil(Class<? extends Activity> screen, Duration most) throws Exception {
        for (long waited = 0; waited < most.toMillis() && !screen.isInstance(current); waited += 200) {
            runFor(Duration.ofMillis(200));
        }
        return current;
    }

    /** Lets time pass until the screen in front shows the text, for at most 10 s; returns the texts shown. */
    public List<String> runUntilShown(String text) throws Exception {
        for (int i = 0; i < 50 && !visibleTexts().contains(text); i++) {
            runFor(Duration.ofMillis(200));
        }
        return visibleTexts();
    }

    /** As {@link #runUntilShown(String)}, failing when the text is not shown by then. */
    public List<String> runUntilShownOrFail(String text) throws Exception {
        List<String> texts = runUntilShown(text);
        assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    private Intent nextStarted() {
        Intent next = shadowOf(current).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** The texts shown on the screen in front, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<String>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen in front at 480x800 into a PNG. */
    public File screenshot(File file) throws Exception {
        View root = current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
