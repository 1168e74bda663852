/*
 * onClick routes each button by its id. Submit logs in. Get code runs AccountCheckTask. Register
 * verifies the SMS code, then registers, then logs in. The three platform buttons fetch platform
 * info through UMShareAPI and pass it to ThirdPartyLoginTask. Each successful path ends in
 * loggedIn. onActivityResult forwards results to UMShareAPI, which the third-party flow needs to
 * return its data.
 */
package com.pelverix.activity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.AccountCheckTask;
import com.pelverix.task.CredentialVerifyTask;
import com.pelverix.task.ThirdPartyLoginTask;
import com.pelverix.task.UserRefreshTask;
import com.pelverix.task.VerifyCodeTask;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import api.UserApi;

/**
 * The login screen: login with phone and password, registering a phone with an SMS code (then logged in), or
 * login with a third-party account. Once logged in, the account is the app's one and the screen finishes with
 * RESULT_OK.
 */
public class LoginActivityNew extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }

    /**
     * Both services are handed to saveLoginUser during a phone login.
     */
    @Inject
    AccountManager accountManager;

    @Inject
    UserDao userDao;

    @Inject
    UserApi userApi;

    /**
     * Looked up in onCreate through find(), not injected.
     */
    private EditText phoneView;
    private EditText pwdView;
    private EditText codeView;

    @Override
    protected int getContentView() {
        return R.layout.act_login_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("登录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneView = (EditText) find(R.id.act_login_phone);
        pwdView = (EditText) find(R.id.act_login_pwd);
        codeView = (EditText) find(R.id.act_login_code);
        // All six buttons share this listener; onClick tells them apart by id.
        int[] buttons = {R.id.act_login_submit, R.id.act_login_get_code, R.id.act_login_register,
                R.id.act_login_weixin, R.id.act_login_qq, R.id.act_login_sina};
        for (int id : buttons) {
            find(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The phone is trimmed but the password is not, so spaces count as password characters.
        String phone = phoneView.getText().toString().trim();
        String pwd = pwdView.getText().toString();
        int id = v.getId();
        if (id == R.id.act_login_submit) {
            if (phone.length() == 0 || pwd.length() == 0) {
                Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            } else {
                login(phone, pwd);
            }
        } else if (id == R.id.act_login_get_code) {
            // The confirmation toast appears only when the task succeeds, after the base handling
            // has run.
            new AccountCheckTask(this, phone) {
                @Override
                protected void onSuccess(Boolean sent) throws Exception {
                    super.onSuccess(sent);
                    Toast.makeText(LoginActivityNew.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } else if (id == R.id.act_login_register) {
            String code = codeView.getText().toString().trim();
            if (phone.length() == 0 || pwd.length() == 0 || code.length() == 0) {
                Toast.makeText(this, "请输入手机号、密码和验证码", Toast.LENGTH_SHORT).show();
            } else {
                register(phone, pwd, code);
            }
        } else if (id == R.id.act_login_weixin) {
            loginWith(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.act_login_qq) {
            // The QQ button uses the QZONE media.
            loginWith(SHARE_MEDIA.QZONE);
        } else if (id == R.id.act_login_sina) {
            loginWith(SHARE_MEDIA.SINA);
        }
    }

    /** Logs in as a third-party task does: the user becomes the account, his books are synced, he is made current. */
    private void login(final String phone, final String pwd) {
        new BaseTask<User>(this) {
            @Override
            public User call() throws Exception {
                User user = userApi.login(phone, pwd, SupperApplication.getChannel(), null);
                // These steps run inside call() in order: store the account, send the sync event
                // with the id and password, then refresh the user. An exception in any step ends
                // call() before the user is returned.
                saveLoginUser(user, pwd, accountManager, userDao);
                SettingService.sendLoginSyncEvent(BaseApplication.getDefaultMessageSender(), user.getUserID(), pwd);
                UserRefreshTask.refresh(user.getUserID());
                return user;
            }

            @Override
            protected void onSuccess(User user) throws Exception {
                super.onSuccess(user);
                loggedIn();
            }
        }.execute();
    }

    /** Checks the SMS code (0: not for an existing account), registers the phone, then logs in with it. */
    private void register(final String phone, final String pwd, final String code) {
        new VerifyCodeTask(this, "86", phone, code, 0) {
            @Override
            protected void onSuccess(Boolean verified) throws Exception {
                super.onSuccess(verified);
                // Runs only after the code is verified. Registration is then followed by login(),
                // so a new account ends up logged in through the same path as a phone login.
                new CredentialVerifyTask(LoginActivityNew.this, phone, pwd, code) {
                    @Override
                    protected void onSuccess(Object registered) throws Exception {
                        super.onSuccess(registered);
                        login(phone, pwd);
                    }
                }.execute();
            }
        }.execute();
    }

    private void loginWith(SHARE_MEDIA media) {
        UMShareAPI.get(this).getPlatformInfo(this, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Values are taken from the platform's info map by key; a missing key gives null.
                new ThirdPartyLoginTask(LoginActivityNew.this, data.get("uid"), data.get("name"), data.get("iconurl"),
                        data.get("unionid"), platform, data.get("openid")) {
                    @Override
                    protected void onSuccess(Object user) throws Exception {
                        super.onSuccess(user);
                        loggedIn();
                    }
                }.execute();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // A failure or a cancel only shows a toast, and the screen stays open.
                Toast.makeText(LoginActivityNew.this, "授权失败，请使用手机号登录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(LoginActivityNew.this, "已取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI receives the result of the platform's authorization screen through this
        // forward.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void loggedIn() {
        // RESULT_OK tells a caller that started this screen for a result that the login succeeded.
        setResult(RESULT_OK);
        finish();
    }
}
