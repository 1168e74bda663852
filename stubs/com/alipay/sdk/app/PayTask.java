// Stand-in for the Alipay SDK (not served by any registry): no payment is made; every order is answered as not paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    /**
     * Alipay's answer format: resultStatus={...};memo={...};result={...}. 4000 = the order was
     * not paid. Only a test may set another answer, through setResultForTest.
     */
    static final String NOT_PAID = "resultStatus={4000};memo={Alipay is not available: the order was not paid};result={}";

    private static volatile String answer = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /**
     * Returns the result string. The real SDK blocks while paying, so callers run it off the UI thread.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = answer;
        Log.i(TAG, "pay: " + result);
        return result;
    }

    /**
     * For tests only: the answer pay() gives from now on; null restores the not-paid answer.
     */
    public static void setResultForTest(String result) {
        answer = result == null ? NOT_PAID : result;
    }
}
