/*
 * Shows the recharge levels of the PayType passed as extra data, and pays the tapped level with
 * the task for that type: Alipay, WeChat, carrier SMS, or an online page opened in
 * WebViewActivity. Each level is turned into a VipRechargeItem with zero days. The SMS path is a
 * chain of two dialogs: a phone number creates the order, then the code sent to that phone checks
 * it. Results and most errors are written to msgView, while an OperationCanceledException is
 * passed on without a message.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.PayType;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.AlipayTask;
import com.pelverix.task.ScorePurchaseTask;
import com.pelverix.task.WeChatPayTask;
import com.pelverix.task.sms.OrderCheckTask;
import com.pelverix.task.sms.OrderInfo;
import com.pelverix.task.sms.SmsOrderTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 充值第二步: the recharge levels (gold for money) of the payment method chosen in {@link R1Activity};
 * a tap on a level pays it with that method's task (by SMS: a phone number, then the code sent to
 * it; online: the web pay page), and the screen shows how the payment ended.
 */
public class R2Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_r2_levels_lv)
    ListView levelsListView;

    @InjectView(R.id.act_r2_msg_tv)
    TextView msgView;

    /**
     * Read once from the extra data in onCreate, and may be null; in that case no levels are
     * listed.
     */
    private PayType payType;

    /**
     * Kept in the same order as the rows in levelsListView, so a click position indexes it
     * directly.
     */
    private List<RecItem> levels;

    public static Intent createIntent(Context context, PayType payType, String pageFrom) {
        Intent intent = new Intent(context, R2Activity.class);
        // The PayType travels through putExtraData and is read back with getExtraData in onCreate.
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
        // A missing PayType or level list gives an empty list, so the screen shows no rows and
        // nothing can be tapped.
        levels = payType == null || payType.getLevels() == null ? new ArrayList<RecItem>() : payType.getLevels();
        List<String> names = new ArrayList<String>();
        DecimalFormat yuan = new DecimalFormat("0.##");
        for (RecItem level : levels) {
            // For example, gold 600 and money 6.0 show as "600金币  6元".
            names.add(level.getGold() + "金币  " + yuan.format(level.getMoney()) + "元");
        }
        levelsListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        levelsListView.setOnItemClickListener(this);
    }

    /** Pays the level with the chosen method: a recharge is an offer of gold with no VIP days. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecItem level = levels.get(position);
        // Zero days: a plain gold recharge uses the same item type as a VIP purchase.
        VipRechargeItem item = new VipRechargeItem(0, level.getGold(), level.getMoney());
        // payType is non-null here, because a null one leaves no rows to tap. A type that matches
        // none of the four branches does nothing on tap.
        if (payType.getType() == PAY_TYPE.alipay) {
            new AlipayTask(this, item) {
                @Override
                protected void onSuccess(Object status) throws Exception {
                    super.onSuccess(status);
                    // Only the exact status string "9000" shows the success text; any other value,
                    // including null, shows the unfinished text.
                    msgView.setText("9000".equals(status) ? "充值成功" : "支付未完成");
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    showRefusal(e);
                    super.onException(e);
                }
            }.execute();
        } else if (payType.getType() == PAY_TYPE.wechat) {
            // Nothing is written to msgView on a WeChat result; only failures are shown.
            new WeChatPayTask(this, item) {
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    showRefusal(e);
                    super.onException(e);
                }
            }.execute();
        } else if (payType.getType() == PAY_TYPE.sms) {
            payBySms(level);
        } else if (payType.getType() == PAY_TYPE.wechat_web) {
            // Only the money is passed; the task's result is cast to a String and opened in
            // WebViewActivity under the title 在线充值.
            new ScorePurchaseTask(this, level.getMoney()) {
                @Override
                protected void onSuccess(Object page) throws Exception {
                    startActivity(WebViewActivity.getPageIntent(R2Activity.this, "在线充值", (String) page, true));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    showRefusal(e);
                    super.onException(e);
                }
            }.execute();
        }
    }

    /** Carrier billing: a phone number orders the SMS payment, then the code sent to it checks the order. */
    private void payBySms(final RecItem level) {
        final EditText phone = new EditText(this);
        // The number field uses the phone keyboard, while the code field below keeps the default
        // input type.
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        showDialog(this, "话费支付", "请输入手机号", phone, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                // Money is sent as a rounded count of hundredths; for example, 6.0 becomes 600 and
                // 0.1 becomes 10. The phone number is trimmed of surrounding spaces.
                new SmsOrderTask(R2Activity.this, Math.round(level.getMoney() * 100), level.getGold(), phone.getText().toString().trim()) {
                    @Override
                    protected void onSuccess(Object order) throws Exception {
                        // The order created here is carried into the code dialog, and the check is
                        // made against it.
                        checkSmsCode((OrderInfo) order);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        showRefusal(e);
                        super.onException(e);
                    }
                }.execute();
            }

            // Cancelling the number dialog drops the payment and shows nothing.
            @Override
            public void onCancel(Bundle data) {
            }
        });
    }

    private void checkSmsCode(final OrderInfo order) {
        final EditText code = new EditText(this);
        showDialog(this, "话费支付", "请输入短信验证码", code, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                // The code is trimmed and sent together with the order it belongs to.
                new OrderCheckTask(R2Activity.this, code.getText().toString().trim(), order) {
                    @Override
                    protected void onSuccess(Object paid) throws Exception {
                        // Only a Boolean TRUE counts as paid; any other result shows the
                        // unfinished text.
                        msgView.setText(Boolean.TRUE.equals(paid) ? "充值成功" : "支付未完成");
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        showRefusal(e);
                        super.onException(e);
                    }
                }.execute();
            }

            // Cancelling the code dialog leaves the order unchecked and shows nothing.
            @Override
            public void onCancel(Bundle data) {
            }
        });
    }

    /** A payment that did not start (no login: the login screen opens instead). */
    private void showRefusal(Exception e) {
        // A cancelled operation shows no message, and any other exception shows its own; every
        // caller still passes the exception to super.onException afterwards.
        if (!(e instanceof OperationCanceledException)) {
            msgView.setText(e.getMessage());
        }
    }
}
