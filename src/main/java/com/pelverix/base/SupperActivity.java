package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.pelverix.fragment.BookShelfFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity base (RoboGuice: {@code @Inject} fields are filled before {@link #onCreate} returns to the
 * subclass, {@code @InjectView} fields when the content view is set). It builds the screen from
 * {@link #getContentView()} and {@link #onActionBarCreate()}, receives the events sent to its location, and
 * offers the progress dialog, intent data and the app's dialogs.
 */
public abstract class SupperActivity extends BaseActivity {

    private static final String EXTRA_DATA = "com.pelverix.base.extra_data";

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    protected String tag = getClass().getSimpleName();

    protected LayoutInflater layoutInflater;

    private ProgressDialog progressDialog;

    protected abstract int getContentView();

    /** The action bar of the screen; null for none. Called during onCreate, before the content view is set. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(this);
        if (!isActionBarEnabled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        addActivity(this);
        ActionBarMenu menu = onActionBarCreate();
        if (menu != null && isActionBarEnabled()) {
            setTitle(menu.getTitle());
        }
        setContentView(getContentView());
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(new WeakReference<>(activity));
        }
    }

    public View find(int id) {
        return findViewById(id);
    }

    /** The root of the content view. */
    public View getGlobalView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lets taps outside the input fields take the focus (and so close the keyboard) on this screen. */
    protected void initLayout() {
        View root = getGlobalView();
        root.setClickable(true);
        root.setFocusableInTouchMode(true);
    }

    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message == null ? "加载中..." : message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Puts a value (Serializable) into the intent that starts a screen; the screen reads it with getExtraData. */
    public static void putExtraData(Intent intent, Object data) {
        intent.putExtra(EXTRA_DATA, (Serializable) data);
    }

    public Object getExtraData() {
        return getIntent() == null ? null : getIntent().getSerializableExtra(EXTRA_DATA);
    }

    /** Reports the view's size once it is laid out (at once if it already is). */
    public void calcViewSize(final View view, final OnViewSizeConfirmed callback) {
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            }
        });
    }

    /** The recharge screen, named so that every screen can open it without depending on it. */
    private static final String RECHARGE_ACTIVITY = "com.pelverix.activity.R1Activity";

    /** The user has too few gold coins for what they asked: offers the recharge screen. */
    protected void onGoldNotEnough() {
        showDialog(this, "提示", "金币不足，去充值", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                startActivity(new Intent().setClassName(SupperActivity.this, RECHARGE_ACTIVITY));
            }

            @Override
            public void onCancel(Bundle data) {
            }
        }, "取消", "确定");
    }

    /** The books of a shelf group changed: the shelf reloads that group. */
    public static void refreshBookGroup(int groupId) {
        BookShelfFragment.refresh(null, groupId, SupperApplication.getInstance());
    }

    /** A confirm dialog with the buttons "取消" and "确定". */
    public static void showDialog(Context context, String title, String msg, View content,
                                  ProxyOnClickListener.DialogCallBack callBack) {
        showDialog(context, title, msg, content, callBack, "取消", "确定");
    }

    /** A confirm dialog: the ok button calls callBack.onOK, the cancel button callBack.onCancel. */
    public static void showDialog(Context context, String title, String msg, View content,
                                  ProxyOnClickListener.DialogCallBack callBack, String cancelText, String okText) {
        ProxyOnClickListener listener = new ProxyOnClickListener(callBack, null);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(content)
                .setNegativeButton(cancelText, listener)
                .setPositiveButton(okText, listener)
                .show();
    }

    /** A message with one button, which calls callBack.onOK (callBack may be null). */
    public static void showAlertDialog(Activity activity, String title, String msg, String okText, View content,
                                       ProxyOnClickListener.DialogCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setView(content)
                .setPositiveButton(okText, new ProxyOnClickListener(callBack, null))
                .show();
    }
}
