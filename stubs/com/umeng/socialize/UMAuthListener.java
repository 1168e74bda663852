// Stand-in for the Umeng share SDK (not served by any registry): the outcome of a third-party login (getPlatformInfo).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    /** The action of getPlatformInfo. */
    int ACTION_GET_PROFILE = 2;

    void onStart(SHARE_MEDIA platform);

    /** data: the platform's user ("uid", "openid", "unionid", "name", "iconurl", "accessToken"). */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
