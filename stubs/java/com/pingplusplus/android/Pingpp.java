/**
 * Stand-in for the Ping++ payment SDK (not served by any registry): no payment is made. The answer,
 * "fail" unless a test's own setNextResult call set another, comes back to the caller's
 * onActivityResult through PaymentActivity.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;
    private static String[] next;

    /** For tests only: the answer of the next createPayment (pay_result, error_msg, extra_msg). */
    public static void setNextResult(String payResult, String errorMsg, String extraMsg) {
        next = new String[]{payResult, errorMsg, extraMsg};
    }

    public static void createPayment(Activity activity, String charge) {
        String[] answer = next != null ? next : new String[]{"fail", "unpaid", "no payment service"};
        next = null;
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class)
                .putExtra("pay_result", answer[0])
                .putExtra("error_msg", answer[1])
                .putExtra("extra_msg", answer[2]), REQUEST_CODE_PAYMENT);
    }
}
