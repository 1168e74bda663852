// Stand-in for the Umeng share SDK (not served by any registry): builds a share, but never shares; share() and open() report an error to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** The platforms the share board offers (see open()). */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shares to the platform set with setPlatform; here it always fails. */
    public void share() {
        fail(platform);
    }

    /** Opens the share board; there is no board here, so the first offered platform fails. */
    public void open() {
        fail(displayList != null && displayList.length > 0 ? displayList[0] : platform);
    }

    private void fail(SHARE_MEDIA media) {
        Log.i(TAG, "share to " + media + " not done (no share SDK): " + text + " " + (web == null ? "" : web.toUrl()));
        if (listener != null) {
            listener.onStart(media);
            listener.onError(media, new UnsupportedOperationException("share SDK not available"));
        }
    }
}
