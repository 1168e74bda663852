/*
 * Asks for a web payment order for a given amount of score for the current user. buyScore builds a
 * JSON object by hand from the user ID, amount, device ID and channel. It encrypts that JSON with
 * AES256Cipher under the key from LZ77.k1() and posts it as the single "param" field to
 * payByWechatWeb. The server's reply string becomes the task result.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.ckdroid.lz77.LZ77;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AES256Cipher;
import com.pelverix.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import api.UserApi;

/**
 * 在线充值
 *
 */
public class ScorePurchaseTask extends AccountAuthenticatedTask {

    @Inject
    UserApi apiService;

    /**
     * Holds the float's string form, so an amount of 6 becomes "6.0" and the product ID becomes
     * "score_6.0".
     */
    private String amount;

    @Override
    protected Object call(Account account) throws Exception {
        return buyScore(account);
    }

    public ScorePurchaseTask(Context context, float amount)
    {
        super(context);
        this.amount= String.valueOf(amount);
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * The account argument is not used here; the user comes from UserUtil. When there is no user,
     * the task returns null instead of failing.
     */
    protected String buyScore(Account account) throws Exception {
        User user= UserUtil.getUser();
        if(user==null){
            return null;
        }
        StringBuilder sb=new StringBuilder();
        sb.append("{");
        sb.append("\"userId\":").append("\""+user.getUserID()+"\"").append(",");
        sb.append("\"money\":").append("\""+amount+"\"").append(",");
        sb.append("\"productId\":").append("\"score_"+amount+"\"").append(",");
        sb.append("\"deviceId\":").append("\""+ SettingService.getAppDeviceId()+"\"").append(",");
        // The device ID fills both deviceId and idfa.
        sb.append("\"idfa\":").append("\""+ SettingService.getAppDeviceId()+"\"").append(",");
        sb.append("\"channelId\":").append("\""+ SupperApplication.getChannel()+"\"").append(",");
        sb.append("\"platform\":").append("\""+"Android"+"\"");
        sb.append("}");
        String s=sb.toString();
        // The request body sent to the server is only the encrypted form of this JSON.
        s=AES256Cipher.encrypt(s,LZ77.k1());

        Map<String,String> params=new HashMap<>();
        params.put("param",s);
        String res=apiService.payByWechatWeb(params);

        return res;
    }
}
