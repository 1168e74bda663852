/*
 * Places a VIP purchase through the Alipay client SDK for the signed-in account and returns the
 * SDK's result status. payWithAlipay gathers user, device and item details into a map and
 * serializes it to JSON. PayUtil builds and RSA-signs the order string, with the notify URL
 * replaced by the app's own API endpoint, and PayTask.pay then blocks until the SDK answers. A
 * "9000" status triggers a user refresh; the status is both stored in payResult and returned as
 * the task result.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayResult;
import com.pelverix.pay.PayUtil;
import com.pelverix.service.SettingService;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;

public class AlipayTask extends AccountAuthenticatedTask {

    /**
     * Kept as an Activity, not just a Context, because PayTask is constructed with it to show its
     * payment screens.
     */
    private Activity activity;
    /**
     * Holds the last parsed resultStatus; stays null until a non-empty SDK result is parsed.
     */
    private String payResult = null;

    VipRechargeItem rechargeItem;

    @Override
    protected Object call(Account account) throws Exception {
        return payWithAlipay(account);
    }

    public AlipayTask(Activity context , VipRechargeItem rechargeItem)
    {
        super(context);
        this.activity = context;
        this.rechargeItem=rechargeItem;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * Runs on the task's worker thread, since PayTask.pay blocks until the user finishes or
     * cancels in the Alipay UI.
     */
    protected String payWithAlipay(Account account) throws Exception
    {
        String transactionId=PayUtil.createOutTradeNo();
        String body = "购买VIP服务(" + rechargeItem.getDayNum() + "天)";
        // A missing account gives an empty userId, so the lookup below finds no user and the order
        // is tagged as temp.
        String userId=account!=null?account.name:"";

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("Idfa",SettingService.getAppDeviceId());


        User user=userDao.getUser(userId);
        // Only a found user that is not temp counts as bound; a null user falls back to temp.
        params.put("UserType", (user!=null&&!user.isTempUser())?UserType.bind.name():UserType.temp.name());
        params.put("Idfv",SettingService.getAppDeviceId());
        params.put("UserId",userId);
        params.put("Gold",String.valueOf(rechargeItem.getGoldNum()));
        params.put("DeviceId",SettingService.getAppDeviceId());
        params.put("DeviceType","Android");
        params.put("ProductId","vip_"+ rechargeItem.getDayNum());
        params.put("PayMoney",String.valueOf(rechargeItem.getNewPrice()));
        params.put("DayCount",String.valueOf( rechargeItem.getDayNum()));
        params.put("PayChannel","alipay");
        params.put("packageName",getContext().getPackageName());
        params.put("versionCode",SettingService.getVersionCode()+"");
        params.put("channelName", SupperApplication.getChannel());


        // The whole params map goes to PayUtil as one JSON string, together with the price and the
        // trade number made above.
        Map<String, String> aliPayParams = PayUtil.buildPayParams(body,
                GsonUtil.getGson().toJson(params),
                String.valueOf(rechargeItem.getNewPrice()),
                transactionId);
        // Any notify URL that PayUtil supplied is dropped, so payment notifications go to the
        // AlipayBuyVip endpoint of the configured API host.
        if(aliPayParams.containsKey("notify_url")){
            aliPayParams.remove("notify_url");
        }
        aliPayParams.put("notify_url", ApiClient.getApiUrl("/Api/User/AlipayBuyVip"));
        String orderInfo = PayUtil.buildSignContent(aliPayParams);
        // The signature covers orderInfo as built so far; the sign fields are appended only
        // afterwards.
        String sign = PayUtil.signWithRsa(orderInfo);
        try {
            // URL-encoding keeps characters such as '+', '/' and '=' in the signature intact
            // inside the query-style order string.
            sign= URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            throw new Exception("编码出错");
        }
        orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        PayTask alipay = new PayTask(activity);
        // The second argument asks the SDK to show its own loading indicator while it works.
        String result = alipay.pay(orderInfo, true);

        if(result==null||result.trim().length()==0){
            throw new Exception("支付失败");
        }

        PayResult payResult = new PayResult(result);
        this.payResult = payResult.resultStatus;
        // "9000" is Alipay's success code; any other status is returned unchanged and no refresh
        // is started.
        if("9000".equals(this.payResult)){
            UserRefreshTask.refresh(userId,true);
        }
        return this.payResult;
    }

    /**
     * Returning 0 tells the base task not to retry payWithAlipay after a failure.
     */
    @Override
    protected int getRetryCount() {
        return 0;
    }

    public VipRechargeItem getRechargeItem() {
        return rechargeItem;
    }
}
