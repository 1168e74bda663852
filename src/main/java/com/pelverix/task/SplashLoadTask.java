package com.pelverix.task;

import android.graphics.Bitmap;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ScreenInfo;

import java.util.List;

import api.ApiClient;
import api.UserApi;

/**
 * Loads the splash the server offers: the first open screen with an image, and that image as a
 * Bitmap. The result is null when the server offers none; getScreenInfo() then stays null too.
 */
public class SplashLoadTask extends BaseTask {

    @Inject
    UserApi userService;

    private volatile ScreenInfo screenInfo = null;

    public SplashLoadTask() {
        super(SupperApplication.getInstance());
    }

    @Override
    public Object call() throws Exception {
        List<ScreenInfo> screens = userService.getOpenScreens();
        if (screens == null) {
            return null;
        }
        for (ScreenInfo info : screens) {
            if (info != null && StringUtil.isNotEmpty(info.getImageUrl())) {
                Bitmap bitmap = ApiClient.requestGet(ApiClient.getResourceUrl(info.getImageUrl()), Bitmap.class);
                if (bitmap != null) {
                    screenInfo = info;
                }
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Declared without a checked exception, so subclasses may call it from methods that throw none.
     */
    @Override
    protected void onSuccess(Object t) {
    }

    /** The screen whose image was loaded, or null. */
    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }
}
