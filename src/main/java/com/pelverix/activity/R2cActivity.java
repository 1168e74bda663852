package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BuyBookTask;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnimationUtil;

import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Adds a single-book buy dialog on top of R2bActivity: a backdrop, buyDialogView, over a sliding
 * content panel.
 */
public class R2cActivity extends R2bActivity {

    @InjectView(R.id.widget_buy_view_open_vip_tips_2c)
    private TextView vipTipsText;

    @InjectView(R.id.act_signle_buy_buy_price_2_unit)
    TextView priceUnitText;

    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView newPriceText;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num_2)
    TextView freeGoldText;

    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @Inject
    protected ReadRecordDao recordDao;

    @InjectView(R.id.act_signle_buy_buy_count_2)
    TextView buyCountText;

    @InjectView(R.id.act_signle_buy_buy_price_2)
    TextView priceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyDialogView.setOnClickListener(this);
        buyDialogContent.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        vipTipsText.setOnClickListener(this);
    }

    /**
     * The content panel has its own listener, so a tap inside it is swallowed and never reaches
     * the backdrop, which closes the dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == vipTipsText) {
            startActivityForResult(OpenVipActivity.createIntent(this), 45126);
            hideBuyDialog();
        } else if (v == buyDialogContent) {
            // clicks inside the dialog content are consumed without closing it
        } else if (v == buyButton) {
            setLastBuyType(LastBuyType.zenben_buy);
            purchaseBook(getCurrentBook(), loadReadRecord());
        } else if (v == buyDialogView) {
            hideBuyDialog();
        }
    }

    /** VIP was opened (OpenVipActivity, request 45126): the book is priced again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 45126 && resultCode == RESULT_OK) {
            showBuyInfo(getCurrentBook());
        }
    }

    /**
     * While either panel is visible, any key closes it and is consumed. The batch layout is closed
     * first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (batchBuyLayout != null && batchBuyLayout.getVisibility() == View.VISIBLE) {
            hideBatchBuyLayout();
            return true;
        }

        if (buyDialogView != null && buyDialogView.getVisibility() == View.VISIBLE) {
            hideBuyDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A DAO failure is treated like a missing record. A negative chapter index is clamped to 0 so
     * it can index chapterItems.
     */
    protected ReadRecord loadReadRecord() {
        Book book = getCurrentBook();
        String bookID = book.getBookID();

        // 获取当前阅读记录
        ReadRecord record = null;
        try {
            record = recordDao.findByBookId(bookID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (record == null) {
            record = ReadRecord.create(bookID);
        }

        if (record.getChapterIndex() < 0) {
            record.setChapterIndex(0);
        }
        return record;
    }

    /**
     * Price in coins is the score times 100, rounded. With score 1.99 that is 199. With VIP free
     * time, a non-VIP book costs round(159.2) = 159 and a VIP book costs 0.
     */
    protected void showBuyInfo(Book book) {
        int dPrice = Math.round(book.getBookScore() * 100.0F);

        VipInfo vipInfo = UserUtil.getVipInfo();

        boolean vipFree = (vipInfo != null && (vipInfo.getVipFreeTime() > 0));

        int realPrice = vipFree ? (!book.isVip() ? Math.round(dPrice * 0.8F) : 0) : dPrice;

        showOpenVipTips(getCurrentBook(), vipInfo, vipTipsText);


        User user = UserUtil.getUser();
        int goldNum = 0;
        int couponNum = 0;
        if (user != null) {
            goldNum = (int) user.getAndroidGoldNum();
            couponNum = user.getCoupon();
        }
        int allGoldNum = goldNum + couponNum;
        // Coupons count toward the balance together with gold.
        if (allGoldNum >= realPrice) {
            buyButton.setText("立即购买");
        } else {
            buyButton.setText("余额不足,充值并购买");
        }

        buyCountText.setText("购买：《" + book.getBookTitle() + "》");

        // The struck-through original price shows only when a discount applies.
        if (dPrice == realPrice) {
            priceText.setVisibility(View.GONE);
            priceUnitText.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceUnitText.setVisibility(View.VISIBLE);
            Paint paint = priceText.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setText("" + dPrice);
        }
        newPriceText.setText(String.format(Locale.getDefault(), "%d金币", realPrice));
        BuyView.setStyleText(vipFree, newPriceText,book.isVip());
        freeGoldText.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", goldNum, couponNum));
        buyDialogView.setVisibility(View.VISIBLE);
        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
            hideBatchBuyLayout();
        }
        // On first show the panel's height is unknown. INVISIBLE, unlike GONE, still lays the
        // panel out, so the posted runnable can measure it before sliding. The height is cached
        // for later shows.
        if (dialogHeight == 0) {
            buyDialogContent.setVisibility(View.INVISIBLE);

            buyDialogContent.post(new Runnable() {
                @Override
                public void run() {
                    buyDialogContent.setVisibility(View.VISIBLE);
                    dialogHeight = buyDialogContent.getHeight();
                    showBuyDialogAnimated();
                }
            });
        } else {
            showBuyDialogAnimated();
        }

    }

    int dialogHeight = 0;

    /**
     * Does nothing when already hidden. animListener hides the backdrop once the slide-out ends.
     */
    public final void hideBuyDialog() {
        if (buyDialogView.getVisibility() == View.VISIBLE) {
            AnimationUtil.fadeOut(buyDialogView, null);
            AnimationUtil.slideOut(buyDialogContent,dialogHeight,animListener);
        }
    }

    Animator.AnimatorListener animListener=new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            buyDialogView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void showBuyDialogAnimated() {
        AnimationUtil.fadeIn(buyDialogView, null);
        AnimationUtil.slideIn(buyDialogContent, dialogHeight, null);
    }

    /**
     * Book types other than ONLINE and EPUB do nothing. If balance plus coupons fall short, the
     * panels close and recharge starts with the needed amount. ONLINE buys chapters starting at
     * the record's chapter index, used directly as an index into chapterItems. EPUB buys the whole
     * book.
     */
    protected void purchaseBook(final Book book, ReadRecord recordParam) {
        setLastBuyType(LastBuyType.zenben_buy);
        Book.BookType type = book.getBookType();
        int price = 0;
        int goldNum = 0;
        int couponNum = 0;
        User user = null;
        VipInfo vipInfo = null;

        if (type == Book.BookType.ONLINE) {
            price = Math.round(book.getBookScore() * 100.0F);
            user = UserUtil.getUser();

            if (user != null) {
                goldNum = (int) user.getAndroidGoldNum();
                couponNum = user.getCoupon();
            }
            vipInfo = UserUtil.getVipInfo();
            // Unlike showBuyInfo, the 0.8 factor here applies whether or not the book is VIP.
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                price = Math.round(price * 0.8F);
            }

            if (goldNum + couponNum < price) {
                setNeedPay(price, 3);
                hideBuyDialog();
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchBuyLayout();
                }
                this.startRecharge(book);
            } else {
                if (chapterItems == null || chapterItems.size() == 0) {
                    ToastUtil.show(this, "章节列表为空");
                    return;
                }
                String startChapterID = null;
                ReadRecord record = recordParam;
                if (record != null) {
                    startChapterID = chapterItems.get(record.getChapterIndex()).getOnLineChapterInfo().getId();
                } else {
                    startChapterID = chapterItems.get(0).getOnLineChapterInfo().getId();
                }
                if (StringUtil.isEmpty(startChapterID)) {
                    ToastUtil.show(this, "startChapterId is null");
                    return;
                }
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示","网络已断开,请设置网络");
                } else {
                    hideBuyDialog();
                    buyChapters(startChapterID, price, 1);
                }
            }
        } else if (type == Book.BookType.EPUB) {
            price = Math.round(book.getBookScore() * 100);
            user = UserUtil.getUser();
            if (user != null) {
                goldNum = (int) user.getAndroidGoldNum();
                couponNum = user.getCoupon();
            }
            vipInfo = UserUtil.getVipInfo();
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                price = Math.round(price * 0.8f);
            }
            if (goldNum + couponNum < price) {
                setNeedPay(price, 3);
                hideBuyDialog();
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchBuyLayout();
                }
                this.startRecharge(book);
            } else {
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示","网络已断开,请设置网络");
                } else {
                    hideBuyDialog();
                    this.purchaseWithCoins(price);
                }
            }
        }
    }

    /**
     * Buys the current book for coinAmount coins. A null book only shows a toast.
     */
    protected void purchaseWithCoins(final int coinAmount) {
        Book book = this.getCurrentBook();
        if (book == null) {
            ToastUtil.show(this, "book is null");
            return;
        }
        BuyBookTask buyBookTask = new BuyBookTask(this, book, coinAmount) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onBuyResult((Boolean)o);
            }

            protected void onBuyResult(Boolean result) throws Exception {
                if (!result) {
                    ToastUtil.show(this.getContext(), "购买失败");
                } else {
                    ToastUtil.show(this.getContext(), "购买成功");
                    String uid = this.getUser().getUserID();
                    BookDetailsActivity.notifyBookBought(R2cActivity.this.getApplicationContext(), uid, getCoinAmount(), this.getBook().getBookScore(), this.getBookId());
                    R2cActivity.this.onBuySuccess();
                }
            }

            // A cancelled operation is ignored silently. A coin shortage goes to
            // onGoldNotEnough, and anything else gets the default handling.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof OperationCanceledException) {
                } else if (e instanceof GoldCoinTooLittleException) {
                    R2cActivity.this.onGoldNotEnough();
                } else {
                    super.onException(e);
                }
            }
        };
        buyBookTask.execute();
    }
}
