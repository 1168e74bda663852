/*
 * Shows the weekly sign-in status panel, made of an action button, a tip line and a progress image
 * with eight stages (0 to 7 days). bind reads the signer's next action and signed-day count,
 * styles the button and stores the action's code as the button tag. onClick maps that tag back to
 * a ClickEvent for the signer. showLoading clears the tag so taps are ignored while data loads,
 * and showError sets tag 5 for reload or 6 for login. show and hide only toggle visibility or run
 * the supplied animators on the root.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.util.ColorSpanUtil;

/**
 * 每日签到-签到信息视图
 */
public class SignInfoView implements View.OnClickListener, SignPanel {

    /**
     * Unlike the award panel, a new info panel is not set GONE when it is inflated.
     */
    public static SignInfoView create(Context context) {
        return new SignInfoView(context);
    }

    /**
     * Set by bind or by showError, so reload and login taps can reach the signer even when bind
     * never ran.
     */
    private Signer signer;

    private View rootView;
    private View dividerView;
    private TextView tipsText;
    private TextView submitButton;
    private ImageView progressImage;

    private Animator showAnimator;
    private Animator hideAnimator;

    private SignInfoView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        rootView = View.inflate(context, R.layout.sign_info_layout, null);

        submitButton = (TextView) rootView.findViewById(R.id.sign_submit);
        tipsText = (TextView) rootView.findViewById(R.id.sign_tips);
        progressImage = (ImageView) rootView.findViewById(R.id.sign_progress);
        dividerView = rootView.findViewById(R.id.sign_divider);

        submitButton.setOnClickListener(this);
        // The root carries no tag, so onClick returns at once for it. The listener only makes the
        // root consume taps.
        rootView.setOnClickListener(this);
    }

    public View getView() {
        if (rootView == null) {
            initView(signer.getContext());
        }
        return rootView;
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        // A null tag makes onClick ignore the button while loading, so a half-loaded state cannot
        // send an event.
        submitButton.setTag(null);
        submitButton.setText("请稍候...");
        submitButton.setTextColor(0xff246fd9);
        submitButton.setBackgroundResource(R.drawable.sign_btn_pale_blue);
        progressImage.setBackgroundResource(R.drawable.sign_progress_00);
        tipsText.setText("签到信息获取中...");
    }

    /**
     * 显示加载错误
     *
     * @param exception 错误原因
     */
    protected void showError(Signer signer, Exception exception) {
        // The signer is stored without the null check that bind has.
        this.signer = signer;

        // 未登录错误
        String btnText;
        String tips;
        if (exception instanceof UserNeverLoginedException) {
            // Tags 6 and 5 match the login and reload cases in onClick.
            submitButton.setTag(6);
            btnText = "请登录";
            tips = "亲，你还没有登录哟～";
        }
        // 其他错误
        else {
            submitButton.setTag(5);
            btnText = "重新获取";
            tips = "签到信息获取失败π_π";
        }
        submitButton.setText(btnText);
        submitButton.setTextColor(0xffffffff);
        submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
        progressImage.setBackgroundResource(R.drawable.sign_progress_00);
        tipsText.setText(tips);
    }

    @Override
    public void bind(Signer signer) {
        if (signer == null) {
            return;
        }
        this.signer = signer;

        int textColor;
        int bgRes;
        String btnText;

        // 显示按钮信息
        Signer.NextAction nextAction = signer.getNextAction();
        // Any action not listed falls to the default branch, which looks the same as SIGNING.
        switch (nextAction) {
            case SIGNING:
                btnText = "今日签到";
                textColor = 0xffffffff;
                bgRes = R.drawable.sign_btn_blue_sl;
                break;
            case SIGNED:
                btnText = "今日已签";
                textColor = 0xff246fd9;
                bgRes = R.drawable.sign_btn_pale_blue;
                break;
            case REPAIR:
                // The label includes the count of repairable days, so with 2 days it reads "补签2天".
                btnText = "补签" + signer.getRepairableDays() + "天";
                textColor = 0xffffffff;
                bgRes = R.drawable.sign_btn_blue_sl;
                break;
            case DRAWER:
                btnText = "立即抽奖";
                textColor = 0xffffffff;
                bgRes = R.drawable.sign_btn_orange_sl;
                break;
            case SHARE:
                btnText = "分享好运";
                textColor = 0xffffffff;
                bgRes = R.drawable.sign_btn_blue_sl;
                break;
            default:
                btnText = "今日签到";
                textColor = 0xffffffff;
                bgRes = R.drawable.sign_btn_blue_sl;
                break;
        }
        // onClick dispatches codes 0, 2, 3 and 4, so if the action's code matches none of its
        // cases, the button shows its label but does nothing when tapped.
        submitButton.setTag(nextAction.code);
        submitButton.setText(btnText);
        submitButton.setTextColor(textColor);
        submitButton.setBackgroundResource(bgRes);


        // 显示文案提示信息
        int signedDayCount = signer.getSignedDays();

        // 本周签满 7 天
        if (7 - signedDayCount == 0) {

            if (nextAction == Signer.NextAction.DRAWER) {
                String tips = "本周已签满 7 天";
                String[] startWords = new String[]{"7"};
                int foregroundColor = 0xff529bff;

                tipsText.setText(ColorSpanUtil.colorWords(tips, startWords, foregroundColor));
            } else {
                tipsText.setText("恭喜您本周抽得" + signer.getPrizeName());
            }
        } else {
            // With 3 signed days the tip reads "已签到 3 天,签满 7 天抽大奖", and "3" and "7" are passed to
            // colorWords to be drawn in 0xff529bff.
            String tips = "已签到 " + signedDayCount + " 天,签满 7 天抽大奖";
            String[] words = new String[]{String.valueOf(signedDayCount), "7"};
            int foregroundColor = 0xff529bff;

            tipsText.setText(ColorSpanUtil.colorWords(tips, words, foregroundColor));
        }

        // 显示进度栏
        int bgResId;
        // Each count from 0 to 7 picks its own stage. A negative count or one above 7 falls back
        // to the empty stage 00.
        switch (signedDayCount) {
            case 0:
                bgResId = R.drawable.sign_progress_00;
                break;
            case 1:
                bgResId = R.drawable.sign_progress_01;
                break;
            case 2:
                bgResId = R.drawable.sign_progress_02;
                break;
            case 3:
                bgResId = R.drawable.sign_progress_03;
                break;
            case 4:
                bgResId = R.drawable.sign_progress_04;
                break;
            case 5:
                bgResId = R.drawable.sign_progress_05;
                break;
            case 6:
                bgResId = R.drawable.sign_progress_06;
                break;
            case 7:
                bgResId = R.drawable.sign_progress_07;
                break;
            default:
                bgResId = R.drawable.sign_progress_00;
        }
        progressImage.setBackgroundResource(bgResId);
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        // There is no built-in animation here: without showAnimator the panel only becomes
        // visible.
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
            if (showAnimator != null) {
                showAnimator.setTarget(rootView);
                showAnimator.start();
            }
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            // With a hide animator, visibility is not changed here and only the animation is
            // started on the root.
            if (hideAnimator != null) {
                hideAnimator.setTarget(rootView);
                hideAnimator.start();
            } else if (rootView.getVisibility() == View.VISIBLE) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void release() {
        // Leaves the root inside an AdapterView or RecyclerView parent and removes it from any
        // other parent, as the award panel does.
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
        tipsText = null;
        submitButton = null;
        progressImage = null;
        showAnimator = null;
        hideAnimator = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        // A missing tag covers root taps and the loading state, and a null signer covers taps
        // before binding or after release.
        if (v.getTag() == null || signer == null) {
            return;
        }
        // Tags come from bind (the action code) or showError (5 or 6).
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                signer.onClickEvent(ClickEvent.EVENT_SIGNING);
                break;
            case 2:
                signer.onClickEvent(ClickEvent.EVENT_OPEN_REPAIR);
                break;
            case 3:
                signer.onClickEvent(ClickEvent.EVENT_DRAWER);
                break;
            case 4:
                signer.onClickEvent(ClickEvent.EVENT_SHARE);
                break;
            case 5:
                signer.onClickEvent(ClickEvent.EVENT_RELOAD_INFO);
                break;
            case 6:
                signer.onClickEvent(ClickEvent.EVENT_JUMP_LOGIN);
                break;
            default:
                break;
        }
    }

    public boolean isAttached() {
        return rootView != null && rootView.getParent() != null;
    }

    public void removeFromParent() {
        // Unlike release, this removes the root from whatever parent it has.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 获取分割线
     *
     * @return 视图对象
     */
    public View getDividerView() {
        return dividerView;
    }

    /**
     * 隐藏分割线
     */
    public void hideDivider() {
        // Hides the divider found during initView. The view reference returned by getDividerView
        // is the same one.
        dividerView.setVisibility(View.GONE);
    }

}
