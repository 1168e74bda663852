/*
 * Buys a whole book for a logged-in account and records the purchase locally.
 * AccountAuthenticatedTask runs it at NORMAL login level and passes the account to call(Account).
 * If either local purchase store already has the book, true is returned and nothing else happens.
 * Otherwise the purchase goes through the book service. On success, analytics events are sent, the
 * stored user's gold balance is lowered by the coin amount, and both stores get a record, so later
 * runs return early.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.db.BuyRecordDao2;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.BuyChapterResult;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.BookStatusUtil;
import com.pelverix.util.UserUtil;

import java.util.Map;

import api.BookService;

public class BuyBookTask extends AccountAuthenticatedTask {
    @Inject
    BookService bookService;

    @Inject
    UserDao userDao;

    @Inject
    BuyRecordDao2 buyRecordDao;

    @Inject
    BuyRecordDao extraInfoDao;

    /**
     * Loaded from the user DAO during buyBook, so getUser returns null before the task has run.
     */
    private User user = null;

    private Book book;

    /**
     * The book's price in coins. It is sent to the service for whole-book purchases, compared with
     * the service's totals for EPUB and PDFV2, and subtracted from the stored balance on success.
     */
    private int coinAmount = 0;

    public BuyBookTask(Context context, Book book, int coinAmount) {
        super(context);
        this.book = book;
        this.coinAmount = coinAmount;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Object call(Account account) throws Exception {
        return buyBook(account);
    }

    protected Boolean buyBook(Account account) throws Exception {

        String userName = account.name;
        user = userDao.getUser(userName);
        // The balance before purchase is captured first. It is sent as pay_gold_num in the
        // analytics parameters and is the base for the new balance.
        int beforeGold = (int) user.getAndroidGoldNum();
        String userId = getUserId();
        String bookId = this.book.getBookID();
        Boolean result;
        // The owned check looks first at the BuyRecordDao2 record by user name and book ID, then
        // at the BuyRecordDao flag. Either one makes the result true with no service call, no
        // event and no balance change.
        if (this.buyRecordDao.findBuyRecord(userName, bookId) != null) {
            result = true;
        } else {
            if (extraInfoDao.hasBookBought(bookId,userName)){
                result=true;
            }else {
                // A user counts as VIP when the VipInfo exists and its free time is positive. The
                // flag is passed to the service only for whole-book purchases.
                VipInfo vipInfo = UserUtil.getVipInfo();
                boolean isVip = vipInfo != null && vipInfo.getVipFreeTime() > 0;
                // For every type except EPUB and PDFV2, buyWholeBook decides success. For those
                // two, the service reports the coins and coupons already spent, and success means
                // their sum equals coinAmount: for example, 30 coins plus 20 coupons against 50. A
                // null report throws.
                if (book.getBookType() != Book.BookType.EPUB && book.getBookType() != Book.BookType.PDFV2) {
                    result = bookService.buyWholeBook(bookId, userName, userId, coinAmount, isVip);
                } else {
                    BuyChapterResult br = bookService.getBuyChapterResult(user.getUserID(), book.getBookID());
                    if (br == null) throw new Exception("购买失败");
                    result = br.getBuyCoin() + br.getBuyCoupon() == coinAmount;
                }
                if (result) {
                    Map<String, String> paramMap = StatisticsEvent.getBfdDefaultParamMap();
                    paramMap.put("uid", StringUtil.toLowerCase(account.name));
                    paramMap.put("pay_gold_num", beforeGold + "");
                    if (book != null) {
                        paramMap.put("book_id", book.getBookID());
                        paramMap.put("book_title", book.getBookTitle());
                    }
                    BookStatusUtil.trackEvent(SupperApplication.getInstance(), "书籍购买", "BFD_BOOK_BUY_INFO", paramMap);
                }
                if (result) {
                    // The balance becomes the earlier balance minus coinAmount (120 minus 50 gives
                    // 70) and is saved before the records are written. A failure writing either
                    // record is printed and swallowed, so the method still returns true.
                    user.setAndroidGoldNum(beforeGold - this.coinAmount);
                    this.userDao.saveUser(user);
                    try {
                        BuyRecord r = new BuyRecord(userName, bookId, coinAmount, book.getBookTitle());
                        this.buyRecordDao.insertBuyRecord(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (result) {
                    AnalyticsUtil.onEvent("Purchase_Succeed", "整本购买" + AnalyticsUtil.getBookLabel(book));
                    try {
                        BookExtraInfoBuyRecord r = new BookExtraInfoBuyRecord();
                        r.setBookId(bookId);
                        r.setUserId(account.name);
                        extraInfoDao.insertExtraInfo(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public User getUser() {
        return user;
    }

    public String getBookId() {
        return this.book.getBookID();
    }

    public Book getBook() {
        return book;
    }

    public int getCoinAmount() {
        return coinAmount;
    }
}
