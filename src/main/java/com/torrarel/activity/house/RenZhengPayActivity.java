/*
 * Pays for an item through the Ping++ SDK. The amount comes from the "money" extra and the object
 * id from the "id" extra. The user picks WeChat or Alipay with two check boxes that uncheck each
 * other. The next button asks "/tools/getCharge" for a charge object and passes it to
 * Pingpp.createPayment. The SDK's answer comes back in onActivityResult, where a successful
 * payment opens the released-house list.
 */
package com.torrarel.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class RenZhengPayActivity extends BaseActivity {

    private TextView money_text;

    private CheckBox weixin_pay, ali_pay;

    private String money;

    @Override
    public void initData() {
        money = getIntent().getStringExtra("money");
        // If neither box is checked the tap does nothing. WeChat is tested first, so it would win
        // if both were ever checked.
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weixin_pay.isChecked()) {
                    getCharge("wx");
                } else if (ali_pay.isChecked()) {
                    getCharge("alipay");
                }
            }
        });
        // money_text is assigned in findView, so findView must have run before this line.
        money_text.setText("￥" +money);
        setTitle("支付");
    }

    @Override
    public void findView() {
        money_text = findViewById(R.id.money_text);
        weixin_pay = findViewById(R.id.weixin_pay);
        ali_pay = findViewById(R.id.ali_pay);
        // Each listener only clears the other box when its own box becomes checked. Unchecking a
        // box never re-checks the other, so both can end up unchecked.
        weixin_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ali_pay.setChecked(false);
                }
            }
        });
        ali_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weixin_pay.setChecked(false);
                }
            }
        });
    }


    @Override
    public int getContentView() {
        return R.layout.activity_renzhengpay;
    }

    /**
     * The charge request carries type "1", the "id" extra as objId, the amount exactly as received
     * in the "money" extra, and the channel code ("wx" or "alipay").
     */
    private void getCharge(String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("objId", getIntent().getStringExtra("id"));
        map.put("amount", money);
        map.put("channel", channel);
        Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
        }.getType();
        new CommonRequest(this).requestByMap("/tools/getCharge", map, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    // The data is parsed as a Gson JsonObject, and its toString turns it back into
                    // JSON text for the SDK.
                    Pingpp.createPayment(RenZhengPayActivity.this, responseResult.getData().toString());
                }
            }
        }, type);

    }


    /**
     * Only the payment request code with RESULT_OK is handled; any other result code leaves the
     * screen with no message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceled
                 * 其他值视为未知错误
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // On success the released-house list is opened; that screen reloads its data when
                // it resumes. The fail, cancel and unknown cases only show a toast.
                if (result.equals("success")) {
                    startActivity(new Intent(this, MyFaBuHouseActivity.class));
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if (result.equals("fail")) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if (result.equals("cancel")) {
                    Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                }


                // All three values are logged for every handled result, including the error and
                // extra messages.
                LogUtils.i(result + "***" + errorMsg + "****" + extraMsg);

            }
        }

    }
}
