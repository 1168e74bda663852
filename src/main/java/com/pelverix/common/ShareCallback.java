package com.pelverix.common;

import com.pelverix.activity.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The outcome of a share started with ShareHelper.show2(); a cancelled share counts as failed.
 */
public interface ShareCallback {

    void onShareFailed(ShareHelper shareHelper);

    void onShareSuccess(SHARE_MEDIA media, ShareHelper shareHelper);
}
