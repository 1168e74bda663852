package com.pelverix.activity;

import android.accounts.OperationCanceledException;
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
import com.pelverix.model.PayType;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.AlipayTask;
import com.pelverix.task.WeChatPayTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 充值第二步: the recharge levels (gold for money) of the payment method chosen in {@link R1Activity};
 * a tap on a level pays it with that method's task, and the screen shows how the payment ended.
 */
public class R2Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_r2_levels_lv)
    ListView levelsListView;

    @InjectView(R.id.act_r2_msg_tv)
    TextView msgView;

    private PayType payType;

    private List<RecItem> levels;

    public static Intent createIntent(Context context, PayType payType, String pageFrom) {
        Intent intent = new Intent(context, R2Activity.class);
        putExtraData(intent, payType);
        intent.putExtra("page_from", pageFrom);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r2;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payType = (PayType) getExtraData();
        levels = payType == null || payType.getLevels() == null ? new ArrayList<RecItem>() : payType.getLevels();
        List<String> names = new ArrayList<String>();
        DecimalFormat yuan = new DecimalFormat("0.##");
        for (RecItem level : levels) {
            names.add(level.getGold() + "金币  " + yuan.format(level.getMoney()) + "元");
        }
        levelsListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        levelsListView.setOnItemClickListener(this);
    }

    /** Pays the level with the chosen method: a recharge is an offer of gold with no VIP days. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecItem level = levels.get(position);
        VipRechargeItem item = new VipRechargeItem(0, level.getGold(), level.getMoney());
        if (payType.getType() == PAY_TYPE.alipay) {
            new AlipayTask(this, item) {
                @Override
                protected void onSuccess(Object status) throws Exception {
                    super.onSuccess(status);
                    msgView.setText("9000".equals(status) ? "充值成功" : "支付未完成");
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    showRefusal(e);
                    super.onException(e);
                }
            }.execute();
        } else if (payType.getType() == PAY_TYPE.wechat) {
            new WeChatPayTask(this, item) {
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    showRefusal(e);
                    super.onException(e);
                }
            }.execute();
        }
    }

    /** A payment that did not start (no login: the login screen opens instead). */
    private void showRefusal(Exception e) {
        if (!(e instanceof OperationCanceledException)) {
            msgView.setText(e.getMessage());
        }
    }
}
