/*
 * Buys a whole book for the logged-in account with BuyRecordDao as a local record. A book already
 * recorded as bought for this account returns true without a network call, and a successful server
 * purchase is recorded so later runs return early.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.model.BookExtraInfoBuyRecord;

import api.BookService;

public class BuyBookTask2 extends AccountAuthenticatedTask {

    @Inject
    BookService bookApi;

    @Inject
    BuyRecordDao buyRecordDao;

    String bookId=null;

    public BuyBookTask2(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Boolean call(Account account) throws Exception {
        return buy(account);
    }

    public Boolean buy(Account account) throws Exception {
        // Records are keyed by book id and account name, so each account has its own purchase
        // state.
        boolean b = buyRecordDao.hasBookBought(bookId, account.name);
        if(b){
            return true;
        }
        b = bookApi.buyBook(account.name, bookId);
        if (b) {// 说明购买成功
            BookExtraInfoBuyRecord bookExtraInfoBuyRecord = new BookExtraInfoBuyRecord();
            bookExtraInfoBuyRecord.setBookId(bookId);
            bookExtraInfoBuyRecord.setUserId(account.name);
            buyRecordDao.insertExtraInfo(bookExtraInfoBuyRecord);
        }
        // A false server result writes no record and is returned as is.
        return b;
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
