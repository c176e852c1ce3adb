/*
 * Lets the user pay for an article application through one of two channels. The amount arrives as
 * the "total" extra and the application id as "articleApplyId". The pay button asks the server for
 * a charge built from these, hands the returned charge to Ping++, and reads the outcome back in
 * onActivityResult. The two check boxes clear each other, so at most one channel is checked.
 */
package com.torrarel.activity.house;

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
import com.torrarel.activity.MainActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ArticlePayActivity extends BaseActivity {

    private TextView money_text;
    private String money;
    private CheckBox weixin_pay;
    private CheckBox ali_pay;

    @Override
    public void initData() {
        money = getIntent().getStringExtra("total");
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weixin box is tried first; with neither box checked, the tap sends nothing.
                if (weixin_pay.isChecked()) {
                    getCharge("wx");
                } else if (ali_pay.isChecked()) {
                    getCharge("alipay");
                }
            }
        });
        money_text.setText("￥" + money);
        setTitle(getString(R.string.a2));
    }

    @Override
    public void findView() {
        money_text = findViewById(R.id.money_text);
        weixin_pay = findViewById(R.id.weixin_pay);
        ali_pay = findViewById(R.id.ali_pay);
        // Checking one box unchecks the other. Unchecking a box leaves the other alone, so both
        // can end up unchecked.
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

    private void getCharge(String channel) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "3");
        // The charge is tied to the application through objId, and it uses the same amount string
        // shown on screen.
        hashMap.put("objId", getIntent().getStringExtra("articleApplyId"));
        hashMap.put("amount", money);
        hashMap.put("channel", channel);
        Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
        }.getType();
        new CommonRequest(this).requestByMap("/tools/getCharge", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                // On success, the response data is serialized back to a JSON string and given to
                // Ping++ as the charge that starts the payment. A failed request shows nothing
                // here.
                if (isSucceed) {
                    Pingpp.createPayment(ArticlePayActivity.this, responseResult.getData().toString());
                }
            }
        }, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only payment results are handled here; the Ping++ SDK reports them with its own request
        // code and a pay_result extra.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg");
            String extraMsg = data.getExtras().getString("extra_msg");
            if (result.equals("success")) {
                // After a successful payment the user is sent to MainActivity. Every other outcome
                // only shows a message and stays on this screen.
                startActivity(new Intent(this, MainActivity.class));
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (result.equals("fail")) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (result.equals("cancel")) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
            }
            // The raw result and both messages are logged together.
            LogUtils.i(result + "***" + errorMsg + "****" + extraMsg);
        }
    }
}
