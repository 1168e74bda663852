/*
 * Static factories, one per API call, each building a request from an API name, an HTTP method and
 * a prefix class that picks the URL segment. Every call returns a new object, and nothing is
 * cached or shared between calls. A RequestParamImplU request looks up the current user only when
 * its parameter map is built, not when the factory runs. So a request created before login still
 * carries the id of whoever is signed in when the map is built.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

/**
 * The requests UserApi sends to the port-4430 API host, one factory each. Content reads go under
 * /c/, calls about the signed-in user under /u/, reports under /w/. Every reply is a
 * ResponseModel (code, status, msg, data, sign).
 */
public class RequestParamManager {

    /**
     * Short aliases for HttpUtil's two methods, so each factory below reads as an API name plus a
     * method.
     */
    private static final HttpUtil.Method GET = HttpUtil.Method.GET;

    private static final HttpUtil.Method POST = HttpUtil.Method.POST;

    /**
     * Login is built on RequestParamImplU, so if a user is already stored, that user's id is added
     * as ApiClient.UID_KEY alongside the login parameters.
     */
    public static RequestParam USER_LOGIN() {
        return new RequestParamImplU("Login", POST);
    }

    public static RequestParam SYNC_CLOUD_BOOKS() {
        return new RequestParamImplU("SyncCloudBooks", POST);
    }

    public static RequestParam GET_VERIFY_CODE() {
        return new RequestParamImplU("SendVerifyCode", POST);
    }

    public static RequestParam GET_RECHARGE_CONFIG() {
        return new RequestParamImplU("GetRechargeConfig", GET);
    }

    public static RequestParam GET_RECHARGE_BANNER() {
        return new RequestParamImplU("GetRechargeBanner", GET);
    }

    public static RequestParam GET_CATEGORY() {
        return new RequestParamImplU("GetCloudCategory", GET);
    }

    public static RequestParam GET_FOUND_CONFIGS() {
        return new RequestParamImplC("GetFoundConfigs", GET);
    }

    public static RequestParam GET_BALANCE() {
        return new RequestParamImplU("GetBalance", GET);
    }

    public static RequestParam GET_DIALOG_ACTIVITY() {
        return new RequestParamImplC("GetDialogActivities", GET);
    }

    /**
     * Sends the same API name as GET_MESSAGE_LIST_U. Only the prefix class differs, so the two
     * reach different paths and pick up different parameters; swapping them changes which endpoint
     * answers.
     */
    public static RequestParam GET_MESSAGE_LIST_C() {
        return new RequestParamImplC("GetMessageList", GET);
    }

    public static RequestParam GET_MESSAGE_LIST_U() {
        return new RequestParamImplU("GetMessageList", GET);
    }

    public static RequestParam GET_OPEN_SCREEN_INFO() {
        return new RequestParamImplC("GetOpenScreens", GET);
    }

    public static RequestParam GET_FONT_LIST() {
        return new RequestParamImplC("GetFontList", GET);
    }

    public static RequestParam GET_APP_CONFIGS() {
        return new RequestParamImplC("GetAppConfigs", GET);
    }

    public static RequestParam GET_CHAPTER_DISCUSS() {
        return new RequestParamImplC("GetChapterDiscuss", GET);
    }

    public static RequestParam GET_CHAPTER_DISCUSS_REPLY() {
        return new RequestParamImplC("GetChapterDiscussReply", GET);
    }

    /**
     * Comment writes are POSTs built on RequestParamImplU, so the signed-in user's id is added to
     * their parameters when the map is built.
     */
    public static RequestParam CREATE_DISCUSS() {
        return new RequestParamImplU("CreateDiscuss", POST);
    }

    public static RequestParam PRAISE_DISCUSS() {
        return new RequestParamImplU("PraiseDiscuss", POST);
    }

    public static RequestParam CREATE_DISCUSS_REPLY() {
        return new RequestParamImplU("CreateDiscussReply", POST);
    }

    public static RequestParam UPDATE_DEVICE_TOKEN() {
        return new RequestParamImplU("UpdateDeviceToken", POST);
    }

    public static RequestParam GET_IRC_GENERAL_INFO() {
        return new RequestParamImplC("GetIrcGeneralInfo", GET);
    }

    public static RequestParam GET_USER_HOME_PAGE() {
        return new RequestParamImplC("GetUserHomePage", GET);
    }

    public static RequestParam GET_USER_DYNAMICS() {
        return new RequestParamImplC("GetUserDynamics", GET);
    }

    public static RequestParam GET_USER_WEEK_READ_TIMES() {
        return new RequestParamImplU("GetUserWeekReadTimes", GET);
    }

    public static RequestParam GET_TIME_EXCHANGE_COUPON() {
        return new RequestParamImplU("GetTimeExchangeCoupon", GET);
    }

    public static RequestParam GET_BOOK_PROGRESS_LIST() {
        return new RequestParamImplC("GetBookProgressList", GET);
    }

    public static RequestParam SHARE_URL() {
        return new RequestParamImplC("GetShareUrl", GET);
    }

    /**
     * The only report here; RequestParamImplW takes no method argument, so its HTTP method is
     * whatever the one-argument RequestParamImpl constructor sets.
     */
    public static RequestParam UPLOAD_DG_MESSAGE() {
        return new RequestParamImplW("UploadDgMessage");
    }

    public static RequestParam EXCHANGE() {
        return new RequestParamImplU("Exchange", POST);
    }

    public static RequestParam GET_APP_WIDGET_CONFIG_INFO() {
        return new RequestParamImplC("GetAppWidgetConfig", GET);
    }

    public static RequestParam GET_WECHAT_PUBLIC() {
        return new RequestParamImplU("GetWechatPublic", GET);
    }

    public static RequestParam GET_BOOK_JS() {
        return new RequestParamImplC("GetBookJs", GET);
    }

    public static RequestParam GET_MONTH_PERFER() {
        return new RequestParamImplU("GetMonthPrefer", GET);
    }

    public static RequestParam GET_RECOMMEND_CONTENT() {
        return new RequestParamImplC("GetRecommendContent", GET);
    }

    public static RequestParam UPDATE_PERF_ID() {
        return new RequestParamImplU("UpdatePerfId", POST);
    }
}
