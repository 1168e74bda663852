/*
 * Lists the VIP cards of type 1 fetched by VipCardListTask, and on a tap buys that card with gold
 * through GoldVipPurchaseTask. The cards list keeps the fetched cards in the same order as the
 * text rows, so a click position indexes both. After a purchase, the gold count of the stored user
 * is updated from the returned user and saved, and the screen finishes with RESULT_OK. If there is
 * too little gold, the message is shown and onGoldNotEnough is called instead.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.User;
import com.pelverix.model.VipCard;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.task.GoldVipPurchaseTask;
import com.pelverix.task.VipCardListTask;
import com.pelverix.util.UserUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Opening (buying) VIP: lists the VIP cards on sale and buys the one tapped with gold; the screen
 * then closes with RESULT_OK, so a purchase screen that opened it prices again.
 */
public class OpenVipActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    /** The VIP type whose cards are on sale here. */
    private static final int VIP_TYPE = 1;

    @InjectView(R.id.act_open_vip_cards_lv)
    ListView cardsListView;

    @InjectView(R.id.act_open_vip_msg_tv)
    TextView msgView;

    /**
     * Kept parallel to the rows in cardsListView and rebuilt together with the adapter in
     * showCards, so that click positions stay aligned.
     */
    private final List<VipCard> cards = new ArrayList<VipCard>();

    public static Intent createIntent(Context context) {
        return new Intent(context, OpenVipActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_open_vip;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("开通VIP");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardsListView.setOnItemClickListener(this);
        // Loading starts as soon as the screen is created; until it succeeds the list has no
        // adapter and shows nothing.
        new VipCardListTask(this, VIP_TYPE) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object list) throws Exception {
                showCards((List<VipCard>) list);
            }
        }.execute();
    }

    private void showCards(List<VipCard> list) {
        cards.clear();
        List<String> names = new ArrayList<String>();
        // Prints money with at most two decimals and no trailing zeros, for example 30.0 as "30"
        // and 12.5 as "12.5".
        DecimalFormat yuan = new DecimalFormat("0.##");
        // A null list produces an empty list instead of failing.
        if (list != null) {
            for (VipCard card : list) {
                cards.add(card);
                // Row text is the title, the days with 天, the gold with 金币, and the price in yuan
                // in brackets.
                names.add(card.getTitle() + "  " + card.getDays() + "天  " + card.getGold() + "金币（" + yuan.format(card.getPayMoney()) + "元）");
            }
        }
        cardsListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /** Buys the card with gold; with too little gold its message shows and recharge is offered. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VipCard card = cards.get(position);
        // The tapped card's days, gold and money are passed as the item to buy.
        new GoldVipPurchaseTask(this, new VipRechargeItem(card.getDays(), card.getGold(), card.getPayMoney())) {
            @Override
            protected void onSuccess(Object bought) throws Exception {
                User user = UserUtil.getUser();
                // Only the gold count is copied into the stored user. If there is no stored user,
                // or the result is not a User, nothing is saved, but the screen still reports
                // success and finishes.
                if (user != null && bought instanceof User) {
                    user.setAndroidGoldNum(((User) bought).getAndroidGoldNum());
                    UserUtil.saveUser(user);
                }
                msgView.setText("VIP开通成功");
                // RESULT_OK tells the screen that started this one for a result that a purchase
                // was made.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too little gold is handled entirely here, and super.onException is not called
                // for it.
                if (e instanceof GoldCoinTooLittleException) {
                    msgView.setText(e.getMessage());
                    onGoldNotEnough();
                } else {
                    // A cancelled account operation shows no message, while other errors show
                    // theirs; both then go on to the base handling.
                    if (!(e instanceof OperationCanceledException)) {
                        msgView.setText(e.getMessage());
                    }
                    super.onException(e);
                }
            }
        }.execute();
    }
}
