package com.pelverix.wxapi;

/**
 * The app's WeChat pay registration. Placeholders: the real app id and merchant id are not
 * recreated.
 */
public class WXConfig {

    public static final String appId = "YOUR_WECHAT_APP_ID";

    public static final String partnerId = "YOUR_WECHAT_PARTNER_ID";
}
