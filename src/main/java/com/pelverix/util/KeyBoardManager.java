/*
 * Shows and hides the soft keyboard through the system InputMethodManager. It also watches a
 * window's layout and tells a listener whether the keyboard is up and how tall it is. getInstance
 * creates the single instance and caches the manager from the first context it is given. The
 * instance methods use that static manager, so getInstance must be called before any of them,
 * while observeSoftKeyboard is static and needs no instance.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.core.sdk.utils.ScreenUtil;

public class KeyBoardManager {
	private static KeyBoardManager mKeyBoardManager = null;
	/**
	 * Taken from the first context passed to getInstance and kept from then on; later contexts are
	 * ignored.
	 */
	private static InputMethodManager imManager = null;

	/**
	 * Measured on the first observeSoftKeyboard call; a measured value of 0 is looked up again on
	 * the next call.
	 */
	private static int statusBarHeight=0;
	private KeyBoardManager() {
		super();
	}

	public static KeyBoardManager getInstance(Context context) {
		if (mKeyBoardManager == null) {
			mKeyBoardManager = new KeyBoardManager();
		}
		if (imManager == null) {
			imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return mKeyBoardManager;
	}

	/**
	 * The view is made focusable and given focus first, since the input method is shown for the
	 * focused view.
	 */
	public void showSoftInput(EditText view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		imManager.showSoftInput(view,InputMethodManager.SHOW_FORCED);
	}

	public void hideSoftInputFromWindow(IBinder windowToken) {
		imManager.hideSoftInputFromWindow(windowToken, 0);
	}

	public void hideSoftInputFromView(View view) {
		imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 观察软键盘显示、隐藏
	 */
	public static void observeSoftKeyboard(final Activity activity, final KeyboardListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		if(statusBarHeight==0){
			statusBarHeight= ScreenUtil.getStatusBarHeight(activity);
		}
		// Runs on every global layout pass of the window, so the listener can receive the same
		// state many times in a row.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int lastHeight=-1;
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				// The visible frame shrinks while the keyboard covers the window. For example,
				// with a root of 1920 and a visible frame from 60 to 1100, the difference is 1920
				// - 1040 = 880.
				int heightDifference = decorView.getRootView().getHeight() - (r.bottom - r.top);
				// A difference of 100 px or less, such as the status bar alone, counts as no
				// keyboard. Above that, the status bar height is subtracted, so 880 - 60 reports
				// 820.
				if (heightDifference > 100) {
					heightDifference-=statusBarHeight;
					listener.onKeyboardChanged(heightDifference, true);
				} else {
					listener.onKeyboardChanged(0,false);
				}
			}
		});
	}


	public interface KeyboardListener {
		void onKeyboardChanged(int keyboardHeightInPx,boolean isShow);
	}
}
