package com.pelverix.wxapi;

/**
 * The app's WeChat pay registration. The app id and merchant id are placeholders.
 */
public class WXConfig {

    public static final String appId = "YOUR_WECHAT_APP_ID";

    public static final String partnerId = "YOUR_WECHAT_PARTNER_ID";
}
