// Stand-in for the UnionPay SDK, written for this project: starts the given pay activity for a result, with the tn in the extra "tn".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_PAY = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        // spId, sysProvider and mode are ignored, though UnionPay's mode chooses test or live.
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
