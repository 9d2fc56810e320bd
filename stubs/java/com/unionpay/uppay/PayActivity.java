// Stand-in for the UnionPay SDK, written for this project: shows nothing and finishes at once with pay_result "cancel" (unpaid), unless a test's own call set it to paid ("success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static boolean paidForTest;

    /** For tests only: make the activity answer "success" or, by default, "cancel". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UnionPay can also answer pay_result "fail", but this stub never does.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paidForTest ? "success" : "cancel"));
        finish();
    }
}
