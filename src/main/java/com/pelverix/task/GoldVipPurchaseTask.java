/*
 * Buys VIP time with the user's gold coins. purchaseVipWithGold loads the local user for the
 * account and rejects the purchase when the stored gold balance is below the item's price.
 * Otherwise it calls UserApi.payVip, and a non-null reply has its VIP info and new gold balance
 * saved locally. A purchase record is then inserted and the user is returned.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BuyRecordDao2;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.util.UserUtil;

import api.UserApi;

public class GoldVipPurchaseTask extends AccountAuthenticatedTask {


    @Inject
    UserApi vipService;

    @Inject
    UserDao userDao;

    @Inject
    BuyRecordDao2 buyRecordDao;

    private VipRechargeItem rechargeItem;

    @Override
    protected Object call(Account account) throws Exception {
        return purchaseVipWithGold(account);
    }

    public GoldVipPurchaseTask(Context context, VipRechargeItem rechargeItem) {
        super(context);
        this.rechargeItem = rechargeItem;
    }

    protected User purchaseVipWithGold(Account account)throws Exception {
        String userId=account.name;
        User user=userDao.getUser(userId);
        // A user missing from the local store fails the task before any server call.
        if(user==null){
            throw new Exception("请先登录");
        }
        // Checked against the stored balance; for example, 80 gold against a 100-gold item throws
        // GoldCoinTooLittleException and the server is never called.
        if(user.getAndroidGoldNum()<rechargeItem.getGoldNum()){
            throw new GoldCoinTooLittleException("余额不足，请先充值！");
        }
        UserType userType=user.isReallyTempUser()?UserType.temp:UserType.bind;
        VipInfo vipInfo = vipService.payVip(userId,rechargeItem.getGoldNum(),userType);
        // A null reply skips the local update; the purchase record below is written either way.
        if(vipInfo!=null){
            UserUtil.saveVipInfo(vipInfo);
            user.setAndroidGoldNum(vipInfo.getGold());
            userDao.saveUser(user);
        }
        try{
            // The product ID joins gold and days, so 100 gold for 30 days gives "100_30". A
            // failure while writing the record is logged and does not fail the task.
            String productId=rechargeItem.getGoldNum()+"_"+rechargeItem.getDayNum();
            BuyRecord buyRecord= new BuyRecord(userId,productId,rechargeItem.getGoldNum(),"购买VIP服务(" + rechargeItem.getDayNum() + "天)");
            buyRecordDao.insertBuyRecord(buyRecord);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // The local user object is returned; it carries the new gold only when payVip answered.
        return user;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public VipRechargeItem getRechargeItem() {
        return rechargeItem;
    }


}
