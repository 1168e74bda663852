/*
 * Holds how many coins a purchase still needs and a description of the price rule that was
 * applied. getInstance builds it from the book's flags and the current user's VIP info.
 */
package com.pelverix.model;

import com.pelverix.util.UserUtil;

import java.io.Serializable;

/**
 * 购买时 还需要支付的金额,和 购买时需要的描述 信息类;
 */
public class PayDescInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * 需要支付的金币数;
     */
    private int needPayCoin;
    /**
     * 支付产生的描述;
     */
    private String payDesc;
    /**
     * 是否是VIP用户;
     */
    private boolean isVipUser=false;

    public int getNeedPayCoin() {
        return needPayCoin;
    }

    public void setNeedPayCoin(int needPayCoin) {
        this.needPayCoin = needPayCoin;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public boolean isVipUser() {
        return isVipUser;
    }

    public void setVipUser(boolean isVipUser) {
        this.isVipUser = isVipUser;
    }

    /**
     * 获取修正后的 计算金额,优惠描述等信息;
     * @param book 指定的图书
     *  @param currPaycoin 需要支付的 金币数；
     */
    public static PayDescInfo getInstance(Book book,int currPaycoin){
        // Rules are checked in order: VIP book for a VIP user, then free, then discount, then VIP
        // user, then full price. The first one that matches decides the result. book must be
        // non-null, since it is dereferenced.
        int newPaycoin=currPaycoin;
        String desc="";
        PayDescInfo payDescInfo=new PayDescInfo();
        VipInfo vipInfo=UserUtil.getVipInfo();
        // A user counts as VIP only when VipInfo exists and its free time is positive.
        boolean isVipUser=vipInfo!=null&&vipInfo.getVipFreeTime()>0;
        if(book.isVip()&&isVipUser) {
            newPaycoin=0;
            desc="VIP\u7528\u6237\u4e5f\u662fVIP\u4e66\u7c4d-\u514d\u8d39";
        }else{
            if(book.hasFree()){
                desc="\u9650\u514d";
                newPaycoin=0;
            }else if(book.hasDiscount()){
                desc=book.getDiscountGoldNum()+"\u5206\u4e00\u7ae0";
                // A discount replaces the price with the book's discount gold count rather than
                // reducing currPaycoin.
                newPaycoin=book.getDiscountGoldNum();
            }else if(isVipUser){
                desc="\u662fVIP\u7528\u6237\u4f46\u4e0d\u662fVIP\u4e66\u7c4d-\u4eab8\u6298";
                // Rounds up: 25 coins gives 20, and 11 coins gives ceil(8.8) = 9.
                newPaycoin=(int)Math.ceil(newPaycoin*0.8f);
            }else{
                // Full price; currPaycoin is kept unchanged.
                desc="\u65e0\u4efb\u4f55\u4f18\u60e0-"+newPaycoin+"\u91d1\u5e01";
            }
        }
        payDescInfo.setNeedPayCoin(newPaycoin);
        payDescInfo.setPayDesc(desc);
        payDescInfo.setVipUser(isVipUser);
        return payDescInfo;
    }
}
