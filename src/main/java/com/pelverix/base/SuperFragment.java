/*
 * Gives each fragment screen injection, event delivery and overlays. onCreate fills the @Inject
 * fields and registers for events, onCreateView wraps the content layout in a FrameLayout, and
 * onViewCreated fills the @InjectView fields once that view exists. The progress dialog is the
 * host activity's when the host is a SupperActivity, and the fragment's own otherwise. At most one
 * status layer exists at a time, held in statusLayout, and each show removes the previous one
 * first. onDestroy unregisters the receiver and closes the dialog.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.lang.reflect.Field;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * The app's fragment base. The view comes from {@link #getContentView()}; its {@code @InjectView} fields are set
 * in onViewCreated and its {@code @Inject} fields in onCreate (RoboGuice). While alive it receives the events
 * sent to its location (its class name) in {@link #executeEvent}. It can lay a status layer (empty / error) over
 * its content; tapping the error layer calls {@link #reloadPendingUrl()}.
 */
public abstract class SuperFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BaseApplication.Receiver receiver = new BaseApplication.Receiver() {
        @Override
        public void onEvent(BaseEvent event) {
            executeEvent(event);
        }
    };

    /**
     * This FrameLayout is returned as the view, so a layer added to it later draws above the
     * content. It is null before onCreateView.
     */
    private FrameLayout rootLayout;

    private View statusLayout;

    private ProgressDialog progressDialog;

    protected abstract int getContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectFields(Inject.class);
        BaseApplication.registerReceiver(new Location(getClass().getName()), receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getActivity());
        // attachToRoot is true, so the content is added to rootLayout, and rootLayout, not the
        // content, is returned.
        inflater.inflate(getContentView(), rootLayout, true);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView is set by now, which the view lookups in injectFields need.
        injectFields(InjectView.class);
    }

    @Override
    public void onDestroy() {
        BaseApplication.unregisterReceiver(receiver);
        closeProgressDialog();
        super.onDestroy();
    }

    private void injectFields(Class<?> annotation) {
        // Walks from the concrete class up through its superclasses and stops at SuperFragment, so
        // fields declared at any subclass level are filled but SuperFragment's own are not.
        for (Class<?> c = getClass(); c != SuperFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                try {
                    Object value;
                    if (annotation == InjectView.class && field.isAnnotationPresent(InjectView.class)) {
                        value = getView().findViewById(field.getAnnotation(InjectView.class).value());
                    } else if (annotation == Inject.class && (field.isAnnotationPresent(Inject.class)
                            || field.isAnnotationPresent(javax.inject.Inject.class))) {
                        // Key.get of the generic type keeps type arguments, so a field such as
                        // List<String> is looked up with them.
                        value = RoboGuice.getInjector(getActivity()).getInstance(Key.get(field.getGenericType()));
                    } else {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(this, value);
                } catch (IllegalAccessException e) {
                    // A failure to set a field is rethrown unchecked, naming the field.
                    throw new IllegalStateException("can not inject " + field, e);
                }
            }
        }
    }

    /** Receives the events sent to this fragment's location, on the main thread. */
    public void executeEvent(BaseEvent event) {
    }

    public void postRunOnUi(UITask task) {
        mainHandler.post(task);
    }

    /** Whether the page is on screen and in front. */
    public boolean isPageActive() {
        // This is false while the fragment is detached, paused or hidden by a fragment
        // transaction.
        return isAdded() && isResumed() && !isHidden();
    }

    public void showProgressDialog(String message) {
        Activity activity = getActivity();
        // When the host is a SupperActivity, its dialog is used, so the fragment and the activity
        // share one dialog.
        if (activity instanceof SupperActivity) {
            ((SupperActivity) activity).showProgressDialog(message);
            return;
        }
        // No dialog can be shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        Activity activity = getActivity();
        // Closes both the host's dialog and the fragment's own, whichever one was used.
        if (activity instanceof SupperActivity) {
            ((SupperActivity) activity).closeProgressDialog();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideStatusLayout() {
        // Removes the layer from whatever parent it was added to, which may be a container other
        // than rootLayout.
        if (statusLayout != null && statusLayout.getParent() != null) {
            ((ViewGroup) statusLayout.getParent()).removeView(statusLayout);
        }
        statusLayout = null;
    }

    public void showEmptyLayout(String title, String message) {
        showEmptyLayout(0, title, message, false);
    }

    /** Lays the empty layer (image, title, message) over the content; a reloadable one reloads when tapped. */
    public void showEmptyLayout(int imageRes, String title, String message, boolean reloadable) {
        showStatusLayout(rootLayout, imageRes, title, message, reloadable);
    }

    /** Called after the empty layer is shown. */
    protected void onEmptyShown() {
    }

    public void showErrorLayout(Exception e) {
        showErrorLayout(rootLayout, e);
    }

    /** Lays the error layer over the given container; tapping it reloads. */
    public void showErrorLayout(ViewGroup parent, Exception e) {
        // A null exception, or one without a message, shows an empty message line.
        String message = e == null || e.getMessage() == null ? "" : e.getMessage();
        showStatusLayout(parent, 0, "加载失败，点击重试", message, true);
    }

    /** Reloads after the error layer was tapped; the layer is gone by then. */
    protected void reloadPendingUrl() {
        // Subclasses override this to load again; the default only clears the layer.
        hideStatusLayout();
    }

    private void showStatusLayout(ViewGroup parent, int imageRes, String title, String message, boolean reloadable) {
        hideStatusLayout();
        // Nothing is shown before onCreateView sets rootLayout or while the fragment is detached
        // from an activity, but the old layer has still been removed.
        if (parent == null || getActivity() == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFFFFFFF);
        if (imageRes != 0) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(imageRes);
            layout.addView(image);
        }
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        layout.addView(titleView);
        TextView messageView = new TextView(getActivity());
        messageView.setText(message);
        layout.addView(messageView);
        if (reloadable) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideStatusLayout();
                    reloadPendingUrl();
                }
            });
        } else {
            // The layer is clickable with no listener, so taps stop at it and do not reach the
            // content below.
            layout.setClickable(true);
        }
        // Fills the parent; in rootLayout it is added last, so it lies over the content.
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        statusLayout = layout;
    }
}
