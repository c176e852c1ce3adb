/*
 * Exercises three third-party SDKs from one class: test opens a Umeng share panel, umAuthListener
 * receives Umeng login callbacks, test3 starts a PayPal payment and onActivityResult_paypal logs
 * its outcome, and test2 starts a Ping++ payment whose result onActivityResult reads. test uses
 * its Activity argument, while every other member works through the activity field, which must be
 * set before they run. The two result methods expect the values a host Activity receives in its
 * own onActivityResult.
 */
package com.torrarel.test;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.pingplusplus.android.Pingpp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;

public class Test {

    private Activity activity;

    public void test(Activity activity) {
        // The panel lists only these five platforms, in this order, and open shows it on the given
        // activity.
        ShareAction mShareAction = new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.FACEBOOK);
        mShareAction.open();
    }

    /**
     * Login callbacks for a Umeng authorization; the error and cancel cases each show a short
     * toast on the activity field.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
//授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // Each key is looked up in the returned map, and a key the platform does not return
            // yields null.
            String openId = data.get("openid");
            String unionId = data.get("unionid");
            String name = data.get("name");

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(activity, "发生未知错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(activity, "取消微信登录", Toast.LENGTH_SHORT).show();
        }
    };

    // paypal
    public void test3() {

        PayPalConfiguration config = new PayPalConfiguration()
                .environment("mock");

// Replace with your own client id
        config.clientId("");

        // The amount is built from a string so BigDecimal holds exactly 1.75 rather than a binary
        // double approximation.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal("1.75"), "USD", "hipster jeans",
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // Request code 0 comes back with the PayPal result, but onActivityResult_paypal checks
        // only resultCode.
        activity.startActivityForResult(intent, 0);
    }

    protected void onActivityResult_paypal(int requestCode,int resultCode,Intent data){
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    // toString(4) pretty-prints the confirmation JSON with four-space indentation.
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));

                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        }
        else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }

    }


    // pingxx
    public void test2() {
        String data = "data";
        Pingpp.createPayment(activity, data);
    }

    /**
     * Acts only on replies for Pingpp.REQUEST_CODE_PAYMENT with RESULT_OK; every other reply is
     * ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 支付页面返回处理 */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // getExtras is called on data, so a RESULT_OK reply must carry an Intent with
                // extras; each of the three values may come back null.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
            }
        }
    }
}
