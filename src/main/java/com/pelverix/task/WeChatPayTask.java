/*
 * Pays for a VIP item through WeChat in two phases. On the worker thread, buildPrepayParams checks
 * that WeChat is installed when the context is an Activity, then sends user, device and item
 * details to createWxOrder and returns the server's prepay map. onSuccess hands that map to
 * submitWxPay. That method caches the order, builds a PayReq, signs six of its fields with MD5 and
 * sends it to the WeChat app through the IWXAPI set up in the constructor.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.model.NameValuePair;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.service.SettingService;
import com.pelverix.wxapi.Md5Util;
import com.pelverix.wxapi.WXConfig;
import com.pelverix.wxapi.WXOrderInfo;
import com.pelverix.wxapi.WXPayOrderTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import api.BookService;

/**
 * 微信充值任务
 *
 */
public class WeChatPayTask extends AccountAuthenticatedTask {

    @Inject
    BookService apiService;

    VipRechargeItem rechargeItem;

    /**
     * Created and registered with the app ID once per task, before any request is sent through it.
     */
    private final IWXAPI wxApi;

    @Override
    protected Object call(Account account) throws Exception {
        return buildPrepayParams(account);
    }

    @Override
    protected void onSuccess(Object data) throws Exception {
        // The map is the value buildPrepayParams returned from call.
        Map<String,String> prepayParams = (Map<String,String>)data;
        submitWxPay(prepayParams);
    }

    public WeChatPayTask(Context context ,VipRechargeItem rechargeItem)
    {
        super(context);
        wxApi =  WXAPIFactory.createWXAPI(context, WXConfig.appId);
        wxApi.registerApp(WXConfig.appId);
        this.rechargeItem=rechargeItem;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    protected Map<String,String> buildPrepayParams(Account account)  throws Exception
    {
        Context context = getContext();
        // A context that is not an Activity skips the install check and goes straight to order
        // creation.
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            UMShareAPI umShareAPI = UMShareAPI.get(context);
            boolean isInstall = umShareAPI.isInstall(activity,SHARE_MEDIA.WEIXIN);
            if(!isInstall){
                throw new Exception("请先安装微信客户端") ;
            }
        }

        String body ="购买VIP服务(" + rechargeItem.getDayNum() + "天)";
        // A missing account gives an empty userId, which leads to the temp user type below.
        String userId= account!=null?account.name:"";

        Map<String,String> params = new HashMap<String,String>();
        User user=userDao.getUser(userId);
        params.put("UserType", (user!=null&&!user.isTempUser())?UserType.bind.name():UserType.temp.name());
        params.put("Idfv", SettingService.getAppDeviceId());
        params.put("Idfa", SettingService.getAppDeviceId());
        params.put("UserId",userId);
        params.put("Gold",String.valueOf(rechargeItem.getGoldNum()));
        params.put("ProductId","vip_"+ rechargeItem.getDayNum());
        params.put("PayMoney",String.valueOf(rechargeItem.getNewPrice()));
        params.put("DayCount",String.valueOf( rechargeItem.getDayNum()));
        // The same fields as the Alipay path, plus Body, with a channel value that marks an
        // Android WeChat payment.
        params.put("PayChannel","wechatPayAndroid");
        params.put("Body",body);
        params.put("packageName",getContext().getPackageName());
        params.put("versionCode",SettingService.getVersionCode()+"");
        params.put("channelName", SupperApplication.getChannel());
        Map<String,String> res = apiService.createWxOrder(params);
        return res;
    }

    protected void submitWxPay(Map<String,String> params) throws Exception
    {
        // Base success handling runs before the map is checked, so it happens even when no order
        // came back.
        super.onSuccess(params);
        // A null or empty map means no order was created; the user sees a toast and nothing is
        // sent to WeChat.
        if(params==null||params.size()==0)
        {
            ToastUtil.show(SupperApplication.getInstance(),"订单生成失败，请重试！");
            return;
        }
        String prepayCode= params.get("PrepayId");
        String orderNo =params.get("OutTradeNo");
        String tags="VIP服务(" + rechargeItem.getDayNum() + "天)";
        WXOrderInfo orderInfo = new WXOrderInfo(prepayCode,orderNo,tags,rechargeItem.getNewPrice(),2);
        // The order is cached before sendReq, so it is already stored by the time WeChat opens.
        WXPayOrderTask.cacheOrder(orderInfo);

        PayReq payReq = new PayReq();
        payReq.appId=WXConfig.appId;
        payReq.partnerId = WXConfig.partnerId;
        payReq.prepayId = prepayCode;
        // "Sign=WXPay" is the fixed package value for WeChat app payments.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = generateNonceStr();
        payReq.timeStamp = String.valueOf(currentTimestamp());
        // Pairs are added in ascending key order, and signParams joins them in that order, giving
        // "appid=..&noncestr=..&package=..&partnerid=..&prepayid=..&timestamp=..&key=..".
        List<NameValuePair> params2 = new LinkedList<NameValuePair>();
        params2.add(new NameValuePair("appid", payReq.appId));
        params2.add(new NameValuePair("noncestr", payReq.nonceStr));
        params2.add(new NameValuePair("package", payReq.packageValue));
        params2.add(new NameValuePair("partnerid", payReq.partnerId));
        params2.add(new NameValuePair("prepayid", payReq.prepayId));
        params2.add(new NameValuePair("timestamp", payReq.timeStamp));
        payReq.sign = signParams(params2);
        wxApi.sendReq(payReq);
    }

    /**
     * Joins each pair as name=value followed by '&', appends the key entry, and returns the MD5
     * hex of those bytes in upper case.
     */
    private String signParams(List<NameValuePair> params) {
        StringBuilder str = new StringBuilder();
        for(int i=0;i<params.size();i++){
            str.append(params.get(i).getName()).append('=').append(params.get(i).getValue()).append('&');
        }
        str.append("key=").append("YOUR_WECHAT_API_KEY");
        String retVal = Md5Util.md5Hex(str.toString().getBytes());
        return retVal.toUpperCase();
    }

    private long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Sixteen bytes from SecureRandom are hashed with Md5Util.md5Hex to form the nonce string.
     */
    private String generateNonceStr() {
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        return Md5Util.md5Hex(seed);
    }
}
