/*
 * Shows an article page in a WebView, with a share board and a sign-up button. onCreate handles
 * launches carrying "detailUrl", "id", "subject" and "img". initData handles launches carrying
 * "url", "articleId", "articleTitle", "image" and "title", and also requests ticket info for the
 * article. Both paths add the article id, the stored user id and a language code to the query.
 * That finished url is what gets loaded, shared and passed to BaoMingActivity. The sign-up button
 * sends users without a stored id to phone login.
 */
package com.torrarel.activity.house;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.bean.GetTicketInfoBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.util.HashMap;

public class HouseWebActivity extends BaseActivity{

    private ProgressBar progressBar;

    private WebView webViews;

    /**
     * The page address including the appended query; it is reused for sharing with "&from=App" and
     * is forwarded to the sign-up screen.
     */
    private String url;

    private String articleId;

    private String shareImage;

    private String shareTitle;

    private String title;

    /**
     * Ticket info from "/home/getTicketInfo"; it stays null until that request succeeds and is
     * sent to BaoMingActivity as is.
     */
    private GetTicketInfoBean infoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only fills url when it is still null, so an address already assigned is not replaced.
        if (intent != null && url == null) {
            url = intent.getStringExtra("detailUrl");
            if (url != null) {
                articleId = getIntent().getStringExtra("id");
                // The language code is "1" for "zh" and "2" for anything else. For example a base
                // of "base", id "7" and language "zh" give "base?id=7&userId=<stored id>&lang=1".
                url = url + "?id=" + articleId + "&userId=" +
                       UserInfoPreUtils.getInstance(getApplicationContext()).getUsetId() + "&lang="
                        + (UserInfoPreUtils.getInstance(getApplicationContext()).getLanguage().equals("zh")?"1":"2");
                webViews.loadUrl(url);
                shareTitle = getIntent().getStringExtra("subject");
                shareImage = getIntent().getStringExtra("img");
                // This entry path has no page title, so the bar title is set to an empty string.
                title = "";
                setTitle(title);
            }
        }
    }

    @Override
    public void initData() {
        // Reads the "url" extra and assigns it to url whether or not it is present.
        url = getIntent().getStringExtra("url");
        if (url != null) {
            articleId = getIntent().getStringExtra("articleId");
            url = url + "?id=" + articleId + "&userId=" +
                    UserInfoPreUtils.getInstance(getApplicationContext()).getUsetId() + "&lang="
                    + (UserInfoPreUtils.getInstance(getApplicationContext()).getLanguage().equals("zh")?"1":"2");
            webViews.loadUrl(url);
            shareTitle = getIntent().getStringExtra("articleTitle");
            shareImage = getIntent().getStringExtra("image");
            title = getIntent().getStringExtra("title");
            setTitle(title);
            // The TypeToken keeps the full generic type, so the response data can be read back as
            // GetTicketInfoBean in the cast below.
            Type cbType = new TypeToken<ResponseBaseResult<GetTicketInfoBean>>() {
            }.getType();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("articleId", articleId);
            new CommonRequest(this).requestByMap("/home/getTicketInfo", map, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    if (isSucceed) {
                        infoBean = (GetTicketInfoBean)responseResult.getData();
                    }else {
                        // When ticket info cannot be loaded, the sign-up button is hidden, so
                        // sign-up is never started from this page without that data.
                        HouseWebActivity.this.findViewById(R.id.next_btn).setVisibility(View.GONE);
                    }
                }
            }, cbType);
        }
    }

    @Override
    public void findView() {

        progressBar = findViewById(R.id.progressBar);
        webViews = findViewById(R.id.webViews);
        webViews.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViews.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview大小
        webViews.getSettings().setBlockNetworkImage(false);
        webViews.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode is only set on API 21 and above, where the setting and its
            // constant exist.
            webViews.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webViews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay inside this WebView. Any other scheme is handed to an installed
                // app through a browsable VIEW intent with no explicit component or selector.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme; the link does nothing.
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means the WebView never loads the link on its
                // own; this code has already done so or delegated it.
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


        });
        webViews.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and nothing here shows it again, so
                // later navigations have no progress display.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
            }

        });

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored user id means not logged in. Login is started from the
                // application context, which needs FLAG_ACTIVITY_NEW_TASK because that context is
                // not an activity.
                if (TextUtils.isEmpty(UserInfoPreUtils.getInstance(RentingApplication.context).getUsetId())) {
                    Intent intent = new Intent(RentingApplication.context, PhoneLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RentingApplication.context.startActivity(intent);

                }else {
                    Intent intent = new Intent(HouseWebActivity.this, BaoMingActivity.class);
                    intent.putExtra("articleId",articleId);
                    intent.putExtra("url",url);
                    intent.putExtra("title",title);
                    intent.putExtra("image",shareImage);
                    intent.putExtra("infoBean",infoBean);
                    startActivity(intent);
                }
            }
        }
        );

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first ShareAction only shows the board with four platforms; the platform
                // picked there is shared by a second ShareAction in the callback.
                ShareAction mShareAction = new ShareAction(HouseWebActivity.this).setDisplayList(SHARE_MEDIA.SINA,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.FACEBOOK);
                mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Adding "&from=App" with & is valid because url already carries the query
                        // string built earlier.
                        UMWeb web = new UMWeb(url + "&from=App");
                        // Missing title or image extras fall back to a string resource and the
                        // launcher icon.
                        if (shareTitle != null){
                            web.setTitle(shareTitle);//标题
                        }else {
                            web.setTitle(getString(R.string.a65));
                        }

                        if (shareImage != null){
                            web.setThumb(new UMImage(HouseWebActivity.this, shareImage));  //缩略图
                        }else {
                            web.setThumb(new UMImage(HouseWebActivity.this, R.mipmap.ic_launcher));  //缩略图
                        }
                        web.setDescription("不仅分享租房，更分享生活 | Not only share housing, but also share life...");//描述
                        new ShareAction(HouseWebActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
                });
                ShareBoardConfig config = new ShareBoardConfig();
                config.setCancelButtonText(HouseWebActivity.this.getResources().getString(R.string.cancle));
                config.setTitleText(HouseWebActivity.this.getResources().getString(R.string.a80));
                mShareAction.open(config);
            }
        });
    }


    /**
     * Share results are only logged: success logs the platform name, and errors log it with the
     * message. Start and cancel do nothing.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.i(platform.toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.i(platform.toString() + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };


    @Override
    public int getContentView() {
        return R.layout.activity_ad_webview;
    }

}
