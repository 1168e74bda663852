package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;

import java.util.Locale;

/**
 * Base of the purchase screens: the book being bought (the intent's extra data), the VIP price,
 * what the user bought last and the way to recharge when the balance falls short.
 */
public abstract class R2aActivity extends SupperActivity {

    private Book currentBook;

    private LastBuyType lastBuyType;

    private int needPayCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentBook = (Book) getExtraData();
        super.onCreate(savedInstanceState);
    }

    /**
     * The price for a VIP user: VIP level 1 and up pay 80%, rounded up (11 coins give 9), as
     * PayDescInfo charges; below level 1 the price stays.
     */
    public static int calcVipGoldNum(int vipLevel, int goldNum) {
        if (vipLevel < 1) {
            return goldNum;
        }
        return (int) Math.ceil(goldNum * 0.8f);
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public void setLastBuyType(LastBuyType lastBuyType) {
        this.lastBuyType = lastBuyType;
    }

    /**
     * Remembers the coins the pending purchase costs, for the recharge it leads to. buyKind says
     * what it buys (3 = the whole book); the recharge needs only the amount.
     */
    public void setNeedPay(int coinAmount, int buyKind) {
        this.needPayCoin = coinAmount;
    }

    /**
     * The balance is short for the pending purchase of book: tells what it costs and opens the
     * recharge screen.
     */
    protected void startRecharge(Book book) {
        ToastUtil.show(this, String.format(Locale.getDefault(), "余额不足，购买《%s》需要%d金币", book.getBookTitle(), needPayCoin));
        startActivity(R1Activity.createIntentFrom(this, lastBuyType == LastBuyType.zenben_buy ? "整本购买" : "章节购买"));
    }

    /**
     * A message with a button that opens the system's network settings.
     */
    protected void showNetWorkDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .show();
    }
}
