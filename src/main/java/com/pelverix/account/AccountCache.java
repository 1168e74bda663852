package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Keeps the app's logged-in account (android.accounts; the account name is the user id). It is read from the
 * AccountManager once and kept until {@link #reset()} (called when the login changes).
 */
public class AccountCache {

    private static volatile Account account;

    /** The type of the app's accounts: the application's package name. */
    public static String getAccountType(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /** The logged-in account, or null when nobody is logged in. */
    public static Account getAccount(Context context) {
        Account cached = account;
        if (cached == null) {
            Account[] accounts = AccountManager.get(context).getAccountsByType(getAccountType(context));
            if (accounts.length > 0) {
                cached = accounts[0];
                account = cached;
            }
        }
        return cached;
    }

    public static void reset() {
        account = null;
    }
}
