/*
 * Redeems a code typed by the user. A click trims the code and rejects an empty one before any
 * request. Otherwise the code goes to UserApi in a BaseTask that needs a logged-in user. On
 * success the returned gold and coupons are added to the stored user, and the result line shows
 * the gains. On failure the line shows the exception's message, unless the request was cancelled.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.util.UserUtil;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * The exchange centre, where the user redeems codes: it shows the gold and coupons a code gave (and adds them
 * to the saved user's balance) or the server's refusal.
 */
public class UserExchangeCenterActivity extends SupperActivity implements View.OnClickListener {

    @Inject
    UserApi userApi;

    @InjectView(R.id.act_exchange_code_et)
    EditText codeView;

    @InjectView(R.id.act_exchange_btn)
    View exchangeButton;

    @InjectView(R.id.act_exchange_result_tv)
    TextView resultView;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, UserExchangeCenterActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_exchange_center;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("兑换中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means a code made only of spaces counts as empty and never reaches the server.
        final String code = codeView.getText().toString().trim();
        if (code.length() == 0) {
            resultView.setText("请输入兑换码");
            return;
        }
        new BaseTask<ExchangeResult>(this) {
            @Override
            public ExchangeResult call() throws Exception {
                return userApi.exchange(code);
            }

            @Override
            protected boolean needsLogin() {
                return true;
            }

            @Override
            protected void onSuccess(ExchangeResult result) throws Exception {
                super.onSuccess(result);
                User user = UserUtil.getUser();
                // The stored balance is raised from the reply rather than reloaded. For example,
                // 50 gold held and a reply of 20 gold gives 70 saved. Without a stored user or
                // with a null reply, nothing is saved.
                if (user != null && result != null) {
                    user.setAndroidGoldNum(user.getAndroidGoldNum() + result.getGold());
                    user.setCoupon(user.getCoupon() + result.getCoupon());
                    UserUtil.saveUser(user);
                }
                // A null reply still shows success, just without amounts.
                resultView.setText(result == null ? "兑换成功"
                        : "兑换成功：金币+" + result.getGold() + "，书券+" + result.getCoupon());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A cancellation leaves the result line as it was, and every other failure shows
                // its message there.
                if (!(e instanceof OperationCanceledException)) {
                    resultView.setText(e.getMessage());
                }
            }
        }.execute();
    }
}
