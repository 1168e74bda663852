/*
 * Runs the purchase panel for a paid chapter. It shows the chapter name, its price and any reduced
 * price, the user's gold and coupon balance, an auto-buy box and a preview of the chapter text,
 * and passes taps to a BuyClickListener. setChapterInfo drives it all: initView binds the child
 * views once, then updateUI refreshes labels and visibility and starts the preview load.
 * setClickListener and setBook should come before the first setChapterInfo, since click handlers
 * are attached only during that first binding and only if a listener is set.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.R2bActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.LoadChapterPreviewTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.PreTextView;

import java.io.File;
import java.util.Locale;

public class BuyView  extends LinearLayout {

    /**
     * The batch button's click handler compares its label with this value to choose between
     * onOpenVip and onBatchDownload, so updateUI must set exactly this text for that case.
     */
    private final String OPEN_VIP_TIPS_TEXT="开通VIP免费阅读";
    public static final String VIP_TIPS_TEXT_1="VIP免费读";
    private final String tips="余额不足,充值并购买";

    /**
     * If this is still null at the first setChapterInfo, no handlers are ever attached. Once they
     * are attached they read the field at click time, so a later replacement takes effect.
     */
    public void setClickListener(BuyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read on each updateUI for the discount, free and VIP checks. With a null book those checks
     * are skipped, but the chapter file lookup in updateUI throws and is only logged.
     */
    public void setBook(Book curBook) {
        this.curBook = curBook;
    }

    private BuyClickListener clickListener;
    private Book curBook;


    public BuyView(Context context) {
        super(context);
    }

    public BuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Child views are looked up by initView and stay null until the first setChapterInfo.
     */
    TextView tvChapterName;
    TextView tvChapterPrice;
    TextView tvChapterPriceDiscount;
    TextView tvUserGoldNum;
    CheckBox cbAutoBuy;
    TextView btnBuy;
    View cbLayout;
    TextView tvBatchBuy;

    TextView tvOpenVipTips;

    private void initView() {
        // tvChapterName doubles as the already-bound flag, so lookups and listener setup happen
        // once per view.
        if (tvChapterName == null) {
            tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
            tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
            tvChapterPriceDiscount = (TextView) findViewById(R.id.widget_buy_view_price_tv_discount);
            tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
            cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
            btnBuy = (TextView) findViewById(R.id.widget_buy_view_chapter_btn);
            cbLayout = findViewById(R.id.widget_buy_view_auto_cb_layout);
            tvBatchBuy = (TextView) findViewById(R.id.widget_buy_view_for_batch_tv);
            loadingView=(TextView)findViewById(R.id.widget_buy_view_buy_tips_tv_msg);
            buyTipsView=(PreTextView)findViewById(R.id.widget_buy_view_buy_tips_tv);

            // Tapping the status line retries the preview; loadChapterContent ignores the tap
            // while a load is running.
            loadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadChapterContent();
                }
            });

            globalLoadingView=findViewById(R.id.widget_buy_view_progress_loading);
            allBuyViewLayout=findViewById(R.id.widget_buy_view_buy_layout);
            preViewLayout=findViewById(R.id.widget_buy_view_preview_layout);
            tvOpenVipTips=(TextView)findViewById(R.id.widget_buy_view_open_vip_tips);
            if (clickListener != null) {
                btnBuy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.onEvent("Read_Single_Click", btnBuy.getText().toString()+AnalyticsUtil.getBookLabel(curBook));
                        clickListener.onBuy(v, getChapterInfo(), null);
                    }
                });
                tvBatchBuy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.onEvent("Read_Single_Click", tvBatchBuy.getText().toString()+AnalyticsUtil.getBookLabel(curBook));
                        // One button with two actions, told apart only by its current label.
                        if (OPEN_VIP_TIPS_TEXT.equals(tvBatchBuy.getText().toString()))
                            clickListener.onOpenVip(getChapterInfo());
                        else clickListener.onBatchDownload(getChapterInfo());
                    }
                });
                cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        clickListener.onAutoBuyChanged(isChecked);
                    }
                });

                // Discounted or free books never offer the batch button; updateUI repeats the
                // discount part of this on each refresh.
                if (curBook != null && (curBook.hasDiscount() || curBook.hasFree())) {
                    tvBatchBuy.setVisibility(GONE);
                }
                tvOpenVipTips.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onOpenVip(getChapterInfo());
                    }
                });
            }

        }
    }

    public OnLineChapterInfo getChapterInfo()
    {
        return this.chapterInfo;
    }

    /**
     * Each call refreshes the whole panel and starts a preview load unless one is already running.
     */
    public void setChapterInfo(OnLineChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
        initView();
        updateUI();
    }

    private OnLineChapterInfo chapterInfo;

    /**
     * 设置VIP专享样式
     * @param setStyleText
     * @param content
     * @param isFromMainChapterList
     */
    public static void setStyleText(boolean setStyleText, TextView content, boolean isFromMainChapterList) {
        if (setStyleText) {
            String suffix = isFromMainChapterList ? " （VIP专享）" : " （VIP专享8折优惠）";
            String chapterName = content.getText().toString();
            chapterName += suffix;
            SpannableStringBuilder style = new SpannableStringBuilder(chapterName);
            style.setSpan(new ForegroundColorSpan(0xfff7a437), chapterName.length() - suffix.length(), chapterName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(0.8F), chapterName.length() - suffix.length(), chapterName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(style);
        }
    }


    private void updateUI() {
        tvChapterName.setText(chapterInfo.getName());
        // A book-wide discount price replaces the chapter's own coin price, both for display and
        // as the input to calcVipGoldNum.
        int realGoldNumber=chapterInfo.getCoin();
        if (curBook!=null&&curBook.hasDiscount())
        {
            realGoldNumber=curBook.getDiscountGoldNum();
        }

        VipInfo vipInfo=UserUtil.getVipInfo();
        boolean isVipForChapterListRead=false;
        if (vipInfo!=null)
        {
            // Only users with VIP free time left get the styled suffix on the second price.
            if (vipInfo.getVipFreeTime()>0)
                isVipForChapterListRead=true;
        }
        tvChapterPrice.setText(realGoldNumber+"金币");
        int realGoldNumberForVIP1 = R2aActivity.calcVipGoldNum(1,realGoldNumber);
        // When calcVipGoldNum(1, price) returns the price unchanged, the second price is hidden.
        // Otherwise the normal price is struck through and greyed, and the returned value is shown
        // beside it.
        if (realGoldNumber==realGoldNumberForVIP1)
        {
            tvChapterPriceDiscount.setVisibility(GONE);
        }else
        {
            Paint paint = tvChapterPrice.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvChapterPrice.setTextColor(getResources().getColor(R.color.col_919191));
            tvChapterPriceDiscount.setVisibility(VISIBLE);
            tvChapterPriceDiscount.setText(String.format(Locale.getDefault(),"%d金币",realGoldNumberForVIP1));
            setStyleText(isVipForChapterListRead,tvChapterPriceDiscount,curBook!=null&&curBook.isVip());
        }

        // setChecked fires the auto-buy listener from initView whenever the stored setting differs
        // from the box's current state.
        cbAutoBuy.setChecked(SignleBuyActivity.isAutoBuy());
        loadChapterContent();
        User user = UserUtil.getUser();
        int gold = 0;
        int copyWrite = 0;
        // Without a user, both balances show as 0.
        if (user != null) {
            gold=Math.round(user.getAndroidGoldNum());
            copyWrite = user.getCoupon();
        }
        tvUserGoldNum.setText("余额："+gold+"  金币 + "+copyWrite+"  代金券");
        int chapterCoin = chapterInfo.getCoin();
        if (curBook!=null&&curBook.hasDiscount())
        {
            chapterCoin= curBook.getDiscountGoldNum();
        }
        // Gold and coupons are pooled against the price. For example, 30 gold plus 5 coupons
        // against a 40-coin chapter shows the recharge label, while a price of 0 always shows the
        // plain buy label.
        if (chapterCoin > 0 && (copyWrite+gold)< chapterCoin) {
            btnBuy.setText("余额不足,充值并购买");
        } else {
            btnBuy.setText("购买本章");
        }
        if (curBook!=null&&curBook.isVip())
        {
            // For VIP books the batch button offers VIP signup until the user has free time left,
            // then offers batch download.
            long freeTS=vipInfo!=null?vipInfo.getVipFreeTime():0;

            if (freeTS<=0)
            {
                tvBatchBuy.setText(OPEN_VIP_TIPS_TEXT);
            }
            else
            {
                tvBatchBuy.setText("批量下载");
            }
        }
        else
        {
            tvBatchBuy.setVisibility(VISIBLE);
        }
        // These hiding rules run after the VISIBLE set above and override it. A discount, or an
        // open-VIP tip left visible by showOpenVipTips, hides the batch button.
        if (curBook!=null&&curBook.hasDiscount())
        {
            tvBatchBuy.setVisibility(GONE);
        }

        R2bActivity.showOpenVipTips(curBook, vipInfo, tvOpenVipTips);
        if (tvOpenVipTips.getVisibility()==VISIBLE)
        {
            tvBatchBuy.setVisibility(GONE);
        }

        try {
            // Applies only when hosted in SignleBuyActivity. If the chapter is already on disk as
            // a file over 10 bytes, or is in the activity's preloaded set, the buy controls and
            // preview are hidden and the progress view is shown; otherwise the reverse.
            if (allBuyViewLayout.getContext() instanceof SignleBuyActivity) {
                SignleBuyActivity activity = (SignleBuyActivity) allBuyViewLayout.getContext();
                final File f = new File(PathUtil.getChapterFilePath(curBook.getBookID(),chapterInfo.getId()));
                boolean isLocalFileOK = f.exists() && f.isFile() && f.length()>10;
                boolean isPreLoadFileOK = activity.getPreloadedChapters()!=null&&activity.getPreloadedChapters().containsKey(chapterInfo.getId());
                if (isLocalFileOK||isPreLoadFileOK)
                {
                    allBuyViewLayout.setVisibility(GONE);
                    globalLoadingView.setVisibility(VISIBLE);
                    preViewLayout.setVisibility(GONE);
                }
                else
                {
                    allBuyViewLayout.setVisibility(VISIBLE);
                    globalLoadingView.setVisibility(GONE);
                    preViewLayout.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    TextView loadingView;

    PreTextView buyTipsView;

    View globalLoadingView;
    View allBuyViewLayout;
    View preViewLayout;
    /**
     * Refreshes the balance line and buy label with the same pooled-balance rule as updateUI. It
     * does nothing before the first setChapterInfo.
     */
    void updateUserGoldNubmer(int gold,int copyWrite)
    {
        if(tvUserGoldNum==null||chapterInfo==null)
        {
            return ;
        }
        String copyWriteStr=" + "+copyWrite+"  代金券";

        tvUserGoldNum.setText("余额："+gold+" 金币"+copyWriteStr);
        int chapterCoin = chapterInfo.getCoin();
        if (curBook!=null&&curBook.hasDiscount())
        {
            chapterCoin= curBook.getDiscountGoldNum();
        }

        if (chapterCoin > 0 && (gold+copyWrite) < chapterCoin) {
            btnBuy.setText("余额不足,充值并购买");
        } else {
            btnBuy.setText("购买本章");
        }

    }

    /**
     * Set in the task's onPreExecute and cleared in onFinally, so overlapping preview loads are
     * refused.
     */
    boolean isLoading = false;

    private void loadChapterContent(){
        if(isLoading)return;
        // The callbacks update the status line and the preview text. loadingView stays visible
        // only while loading or after a failure, when its text invites a retry.
        LoadChapterPreviewTask task = new LoadChapterPreviewTask(chapterInfo.getId()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                loadingView.setVisibility(VISIBLE);
                loadingView.setText("加载中...");
                buyTipsView.setText("加载中...",chapterInfo.getName());
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                loadingView.setVisibility(GONE);
                // The hidden label is set to the retry text in advance, so it reads correctly if a
                // later load shows it again.
                loadingView.setText("点击重新加载");
                buyTipsView.setText(s,chapterInfo.getName());
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                buyTipsView.setText("章节预览内容加载失败!",chapterInfo.getName());
                loadingView.setVisibility(VISIBLE);
                loadingView.setText("加载失败,点击重新加载");

            }

            @Override
            protected void onFinally() {
                super.onFinally();
                // Swaps the placeholder for a done message only if neither success nor failure has
                // already replaced it.
                if (buyTipsView!=null&&"加载中...".equals(buyTipsView.getText()))
                {
                    buyTipsView.setText("加载完毕",chapterInfo.getName());
                }
                isLoading = false;
            }
        };
        task.execute();
    }

    /**
     * Lets callers check whether a preview load is running.
     */
    public boolean isLoading()
    {
        return this.isLoading;
    }
}
