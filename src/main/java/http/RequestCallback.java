package http;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.RequestParam;

/**
 * Told by RequestExecutor how each request ended; this one logs it.
 */
public class RequestCallback {

    private static final String TAG = RequestCallback.class.getSimpleName();

    public void onSuccess(RequestParam rp, Object result) {
        LogUtil.d(TAG, "success,url=" + rp.getUrl());
    }

    public void onFailure(RequestParam rp, Exception e) {
        LogUtil.e(TAG, "failure,url=" + rp.getUrl(), e);
    }
}
