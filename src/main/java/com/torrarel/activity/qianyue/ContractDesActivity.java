/*
 * Shows a contract page in a WebView from the "url" extra. When the "isShow" extra equals 2, it
 * also shows a confirm button that posts the "applyId" extra to /house/confirmApply. The server
 * message is toasted either way, and the screen closes only on success.
 */
package com.torrarel.activity.qianyue;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 合同详情；isShow为2时房东可确认申请
 */
public class ContractDesActivity extends BaseActivity {

    @Override
    public void initData() {
        setTitle(getString(R.string.contract_title));
    }

    @Override
    public void findView() {
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        View confirm = findViewById(R.id.next_btn);
        // A missing isShow defaults to 0, so the button stays hidden unless the caller passes
        // exactly 2; any other value, such as 1, also hides it.
        confirm.setVisibility(getIntent().getIntExtra("isShow", 0) == 2 ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw ResponseBaseResult type is used because only msg and the success flag
                // are read from the confirm reply, never its data.
                Type type = new TypeToken<ResponseBaseResult>() {
                }.getType();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("applyId", getIntent().getStringExtra("applyId"));
                new CommonRequest(ContractDesActivity.this).requestByMap("/house/confirmApply", hashMap, new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                        Toast.makeText(getBaseContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
                        if (isSucceed) {
                            finish();
                        }
                    }
                }, type);
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_contract_des;
    }
}
