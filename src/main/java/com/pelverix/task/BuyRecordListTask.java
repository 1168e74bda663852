/*
 * Returns the purchase records stored locally under the logged-in account's name.
 * AccountAuthenticatedTask supplies the account at NORMAL login level before call(Account) runs,
 * and the DAO's list is returned unchanged.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BuyRecordDao2;
import com.pelverix.model.BuyRecord;

import java.util.List;

public class BuyRecordListTask extends AccountAuthenticatedTask {


    @Inject
    BuyRecordDao2 buyRecordDao;

    public BuyRecordListTask(Context context) {
        super(context);

    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Object call(Account account) throws Exception {
        return loadBuyRecords(account);
    }

    protected List<BuyRecord> loadBuyRecords(Account account) throws Exception {
        String userName = account.name;
        return this.buyRecordDao.getBuyRecords(userName);

    }

}
