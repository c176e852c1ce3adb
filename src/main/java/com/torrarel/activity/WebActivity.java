/*
 * Displays web content in a WebView. It loads either the "url" passed in the intent or, when that
 * is absent and "htmlString" is present, a fixed question page whose lang parameter is 1 for
 * Chinese and 2 otherwise; with neither extra the activity closes. findView configures the WebView
 * with JavaScript on and mixed content allowed on Lollipop and later. It keeps http and https
 * navigation inside the view, hands other schemes to the system, and hides the progress bar at 100
 * percent. A title passed in the intent overrides every title the page reports.
 */
package com.torrarel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private WebView webViews;
    private String url;
    private String htmlString;
    /**
     * Title from the intent; when it is non-null it replaces each title the page reports.
     */
    private String title;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_webview;
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        htmlString = getIntent().getStringExtra("htmlString");
        title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        if (url != null) {
            webViews.loadUrl(url);
        } else if (htmlString != null) {
            // A stored language of "zh" maps to lang=1; null or any other value maps to 2.
            String language = UserInfoPreUtils.getInstance(this).getLanguage();
            if (language == null) {
                language = "2";
            } else {
                if (language.equals("zh")) {
                    language = "1";
                } else {
                    language = "2";
                }
            }
            // The passed htmlString only selects this branch; its content is replaced by the page
            // address built here.
            htmlString = "https://www.renting.example/index/app/question?lang=" + language;
            webViews.loadUrl(htmlString);
            setTitle(getString(R.string.s9));
        } else {
            // With neither a url nor an htmlString there is nothing to show, so the activity
            // closes.
            finish();
        }
    }

    @Override
    public void findView() {
        progressBar = this.findViewById(R.id.progressBar);
        webViews = this.findViewById(R.id.webViews);
        WebSettings settings = webViews.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//自动打开最新窗口
        webViews.getSettings().setUseWideViewPort(true);
        webViews.getSettings().setBlockNetworkImage(false);//设置WebView是否显示图片
        webViews.getSettings().setJavaScriptEnabled(true);
        webViews.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http resources.
            webViews.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webViews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links load in this same WebView. Other schemes, such as tel: or mailto:, open
            // through an ACTION_VIEW intent, and a scheme that no app handles is only logged.
            // Returning true in both cases stops the WebView from loading the URL on its own.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
           }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        //设置标题
        webViews.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String titles) {
                super.onReceivedTitle(view, titles);
                // Runs each time a page reports its title, so the intent title is applied again
                // after every navigation.
                if (title == null) {
                    if (titles != null) {
                        setTitle(titles);
                    }
                } else {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden, the bar is never shown again by this client, so later navigations
                // in the same view show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
            }
        });
    }

    private void getQAContent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "15210069949252539");
        Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
        }.getType();
        CommonRequest commonRequest = new CommonRequest(this);
        commonRequest.requestByMap("/home/getBottomInfo", map, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                try {
                    if (isSucceed) {
                        JSONObject jsonObject = new JSONObject("" + responseResult.getData());
                        String content = jsonObject.get("content").toString();
                        LogUtils.i("userId: " + content);
                        webViews.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    } else {
                        LogUtils.i("error: ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);

            }
        }, type);
    }

}
