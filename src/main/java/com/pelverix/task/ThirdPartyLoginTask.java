/*
 * Logs in through a social platform account and switches the app to the resulting user.
 * loginAndFetchUser registers the OpenID first and fails on an empty or "error" reply. It then
 * remembers the previous local user and logs in, stamping platform, union ID and extra info on the
 * returned user. After that it saves the user, sends a login sync event and starts a user refresh.
 * On success a toast reports the login, or a gold transfer when a temp user holding gold gave way
 * to a different bound account.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.content.Context;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import api.UserApi;

/**
 * 第三方登录任务
 *
 */
public class ThirdPartyLoginTask extends BaseTask {

    @Inject
    AccountManager accountManager;

    @Inject
    UserApi loginService;

    @Inject
    UserDao userDao;

    /**
     * Stays "weixin" when the constructor gets a media value other than the ones it maps.
     */
    String platform= "weixin";
    private User currentUser=null;

    private String loginResult="";


    /**
     * Held from construction until call. accessToken and unionId go through normalizeParam, while
     * nickname and avatarUrl are prefixed with "", so a null arrives as the text "null".
     */
    String accessToken,nickname,avatarUrl,unionId,extraInfo;

    public User loginAndFetchUser() throws Exception
    {
        loginResult = loginService.registerOpenId(accessToken,nickname,avatarUrl);
        // Both an empty reply and "error" in any case, with surrounding spaces, count as failure.
        if(StringUtil.isEmpty(loginResult)||"error".equalsIgnoreCase(loginResult.trim())) throw new Exception("登录失败！");

        // Read before the new user is saved, so the toast can compare the old account with the new
        // one.
        currentUser = UserUtil.getUser();
        User user = loginService.login(accessToken,unionId, platform, extraInfo);
        user.setPlatform(platform);
        user.setLgaxy(unionId);
        user.setExtra2(extraInfo);
        // Persists the logged-in user through the injected AccountManager and UserDao.
        saveLoginUser(user,accessToken,accountManager,userDao);

        SettingService.sendLoginSyncEvent(BaseApplication.getDefaultMessageSender(),user.getUserID(),unionId);
        UserRefreshTask.refresh(user.getUserID());
        return user;
    }

    @Override
    public Object call() throws Exception {
        return loginAndFetchUser();
    }

    public ThirdPartyLoginTask(Context context, String accessToken, String userName, String headUrl,String unionId, SHARE_MEDIA media,String extraInfo) {
        super(context);

        this.accessToken= normalizeParam(accessToken);
        this.nickname= "" +userName;
        this.avatarUrl= "" +headUrl;
        this.unionId= normalizeParam(unionId);
        this.extraInfo=extraInfo;
        // QZONE maps to "qq", SINA to "sina", and both WeChat media values to "weixin".
        if(media == SHARE_MEDIA.QZONE)
        {
            platform = "qq";
        }
        else if(media == SHARE_MEDIA.SINA)
        {
            platform= "sina";
        }
        else if(media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE)
        {
            platform= "weixin";
        }
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * The base onSuccess runs first, then the toast text is chosen.
     */
    protected void showLoginToast(User user) throws Exception
    {
        super.onSuccess(user);
        if(user!=null){
            String toastText=user.getTempNickNameBy()+"登录成功";
            // Example: a temp user holding 5 gold who logs in as a different, non-temp account
            // with isSuccess "true" sees the transfer message naming the 5 gold and the new
            // nickname instead of the plain login text.
            if(currentUser!=null &&
                    currentUser.getAndroidGoldNum()>=1 &&
                    currentUser.isReallyTempUser() &&
                    !user.getUserID().equalsIgnoreCase(currentUser.getUserID())&&
                    "true".equalsIgnoreCase(user.getIsSuccess())&&
                    (!user.isReallyTempUser()))
            {
                int oldGold=(int)currentUser.getAndroidGoldNum();
                toastText = currentUser.getTempNickNameBy()+"的"+oldGold+"金币已转移至帐户:"+user.getNickName();
            }
            if(StringUtil.isNotEmpty(toastText))
            {
                ToastUtil.show(SupperApplication.getInstance(),toastText, Toast.LENGTH_LONG);
            }

        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLoginResult() {
        return loginResult;
    }

    /**
     * Sends the base success callback through showLoginToast, which calls super.onSuccess itself.
     */
    @Override
    protected void onSuccess(Object data) throws Exception {
        showLoginToast((User) data);
    }
}
