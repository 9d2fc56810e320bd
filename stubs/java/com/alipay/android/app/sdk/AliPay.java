// Stand-in for the Alipay SDK, written for this project: takes no payment and answers unpaid (cancelled), unless a test's own call set it to paid.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static boolean paidForTest;

    public AliPay(Activity activity, Handler handler) {
    }

    /** For tests only: make pay() answer paid (9000) or, by default, unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Starts no payment and answers cancelled unless set paid, unlike the Alipay SDK.
     */
    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={支付已取消};result={支付已取消}";
    }
}
