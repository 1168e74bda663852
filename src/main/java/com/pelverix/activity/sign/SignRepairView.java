/*
 * Shows the make-up sign-in panel, with the days that can still be repaired this week, the repair
 * price and a VIP offer for users who are not VIP. bind compares the user's gold from UserUtil
 * with the signer's repair price and stores a Boolean "not enough gold" flag as the submit button
 * tag. onClick reads that flag to either send EVENT_REPAIR or open a recharge dialog. show calls
 * bind again each time, so the balance and price are re-read whenever the panel appears. Tapping
 * outside the card closes the panel through the signer.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * 每日签到-补签视图
 */
public class SignRepairView implements View.OnClickListener, SignPanel {

    public static SignRepairView create(Context context) {
        return new SignRepairView(context);
    }

    /**
     * Set by bind and cleared by release. onClick and showRechargeDialog do nothing while it is
     * null.
     */
    private Signer signer;

    private View rootView;
    private View contentView;
    private TextView tip01Text;
    private TextView tip02Text;
    private TextView submitButton;
    private TextView openVipTipText;
    private View openVipLayout;

    private Animator showAnimator;
    private Animator hideAnimator;

    private SignRepairView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        rootView = View.inflate(context, R.layout.sign_repair_layout, null);
        contentView = rootView.findViewById(R.id.sign_repair_content);
        tip01Text = (TextView) rootView.findViewById(R.id.sign_repair_tip01);
        tip02Text = (TextView) rootView.findViewById(R.id.sign_repair_tip02);
        submitButton = (TextView) rootView.findViewById(R.id.sign_repair_submit);
        openVipTipText = (TextView) rootView.findViewById(R.id.sign_repair_open_vip_tip);
        openVipLayout = rootView.findViewById(R.id.sign_repair_open_vip_layout);

        // The card has its own listener, so taps on it are consumed there. onClick matches none of
        // its branches, and only taps outside the card reach the root and close the panel.
        contentView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        openVipTipText.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    public View getView() {
        if (rootView == null) {
            initView(signer.getContext());
        }
        return rootView;
    }

    /**
     * 是否显示中
     *
     * @return true-显示中
     */
    public boolean isShown() {
        // Counts as shown only while the root exists and is VISIBLE. A running hide animator does
        // not change this.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void bind(Signer signer) {
        if (signer == null) {
            return;
        }
        this.signer = signer;


        // 判断用户是否为VIP
        if (signer.isVip()) {
            openVipLayout.setVisibility(View.GONE);
        } else {
            openVipLayout.setVisibility(View.VISIBLE);
        }

        // 显示补签天数和费用等信息
        User user = UserUtil.getUser();
        // With no logged-in user, the texts and submit tag are left as they were. If the tag was
        // never set, submit taps are ignored.
        if (user != null) {
            float gold = user.getAndroidGoldNum();

            // 本周可补签天数
            int retryCount = signer.getRepairableDays();
            String leftDayText = "本周可补签" + retryCount + "天";
            tip01Text.setText(leftDayText);

            // 补签费用
            int retryPrice = signer.getRepairPrice();
            String repairText = retryPrice + " 金币补签";
            // Gold is a float and the price an int. With 50 gold and a price of 100 the tag
            // becomes true and a tap opens the recharge dialog, while with 120 gold it is false
            // and a tap requests the repair.
            if (gold < retryPrice) {
                // tip02Text is not rewritten on this path, so it keeps whatever text it had
                // before.
                submitButton.setTag(true);
                submitButton.setText(repairText);
            } else {
                if (signer.hasRepairReward()) {
                    tip02Text.setText("签满7天赢大奖，补签可获代金券奖励");
                }
                else {
                    tip02Text.setText("本次补签已减免1天费用");
                }
                submitButton.setTag(false);

                // A price of 0 shows the free-repair label instead of the gold amount.
                if (retryPrice == 0) {
                    submitButton.setText("免费补签");
                } else {
                    submitButton.setText(repairText);
                }
            }
        }
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
            if (showAnimator != null) {
                // Like the award panel, this animates the card rather than the root.
                showAnimator.setTarget(contentView);
                showAnimator.start();
            }
            // Rebinding on every show refreshes gold, price and days, so the submit tag matches
            // the current balance.
            if (signer != null) {
                bind(signer);
            }
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            if (hideAnimator != null) {

            }
            else if (rootView.getVisibility() == View.VISIBLE) {
                // Reached only when no hide animator is set.
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void release() {
        // Leaves the root inside an AdapterView or RecyclerView parent and removes it from any
        // other parent.
        if (rootView != null && rootView.getParent() != null) {
            boolean adapterParent = rootView.getParent() instanceof AdapterView
                    || rootView.getParent() instanceof RecyclerView;
            if (adapterParent) {
                // 父视图为 AdapterView 或 RecyclerView 时不移除
            } else {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        rootView = null;
        tip01Text = null;
        tip02Text = null;
        openVipTipText = null;
        submitButton = null;
        openVipLayout = null;
        showAnimator = null;
        hideAnimator = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer == null) {
            return;
        }

        if (v == submitButton) {
            if (v.getTag() == null) {
                return;
            }

            // True means the gold was below the price when bind last ran.
            boolean notEnough = (boolean) v.getTag();
            if (notEnough) {
                showRechargeDialog();
            } else {
                signer.onClickEvent(ClickEvent.EVENT_REPAIR);
            }
        } else if (v == openVipTipText) {
            signer.onClickEvent(ClickEvent.EVENT_OPEN_VIP);
        } else if (v == rootView) {
            // A tap on the backdrop closes the sign-in flow through the signer.
            signer.close();
        }
    }

    /**
     * 是否已添加到父视图
     *
     * @return true-已添加
     */
    public boolean isAttached() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * 从父视图移除
     */
    public void removeFromParent() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 金额不足，显示充值对话框
     */
    private void showRechargeDialog() {
        if (signer == null) {
            return;
        }

        // Confirming sends EVENT_RECHARGE to the signer, and cancelling does nothing.
        SupperActivity.showDialog(signer.getContext(), "提示", "余额不足，去充值", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                signer.onClickEvent(ClickEvent.EVENT_RECHARGE);
            }

            @Override
            public void onCancel(Bundle data) {
            }
        }, "取消", "确定");
    }
}
