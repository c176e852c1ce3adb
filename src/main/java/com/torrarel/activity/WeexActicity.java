/*
 * Hosts a Weex page: it picks a JavaScript bundle from assets, either from the LoadFile extra or
 * from a url extra, fills an options map with page parameters, the signed-in user id and a
 * language code, and renders it into the layout's rootView. The activity forwards its lifecycle to
 * the WXSDKInstance and installs a navigator so the page can push another instance of this
 * activity or close itself. For the house detail bundle it also shows a share button, loads the
 * house info over HTTP, opens a share board and logs each completed share. Image picks return
 * through onActivityResult, which compresses the files off the main thread and hands their paths
 * to the static callback.
 */
package com.torrarel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.bean.GetUserDetailBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.ShareHouseInfo;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.ImageUtils;
import com.torrarel.utils.LogUtils;
import com.torrarel.view.HouseShareTipView;
import com.torrarel.weexmodule.IMEventModule;
import com.torrarel.weexmodule.NavigationToRootModule;
import com.torrarel.weexmodule.PickerImageModule;
import com.torrarel.weexmodule.SignOnlineModule;
import com.torrarel.weexmodule.UpdateUserInfoModule;
import com.torrarel.weexmodule.UploadImageModule;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each instance joins RentingApplication.weexActicities in initData and leaves it again in
 * onDestroy.
 */
public class WeexActicity extends BaseActivity implements IWXRenderListener {

    /**
     * Asset name of the bundle. findView sets it from the LoadFile extra, onCreate forces
     * houseDetail.js, and initWeex derives it from the url extra when one is given.
     */
    private String loadFile;
    private WXSDKInstance mWXSDKInstance;
    private IActivityNavBarSetter navBarSetter;
    /**
     * Parameters for the page, passed to render both as a map and as its Gson JSON string; a later
     * put for the same key overwrites the earlier value.
     */
    private HashMap<String, Object> options = new HashMap<>();

    /**
     * Shared by every instance of this activity; onActivityResult invokes it with the picked image
     * paths, so whichever code set it last receives them.
     */
    public static JSCallback callback;
    /**
     * Holds the dialog from the last showPro call or image result; each new dialog replaces the
     * reference.
     */
    public ProgressDialog mpDialog;
    /**
     * Cached house data; once set, shareHouse opens the board directly instead of requesting the
     * house again.
     */
    private ShareHouseInfo houseInfo;

    /**
     * Thumbnail URL for the next share. It keeps its old value when a house has no images, and an
     * empty string makes shareAction use the launcher icon.
     */
    private String share_imageStr = new String();
    /**
     * Reused title buffer, cleared with setLength(0) before each build so tags from an earlier
     * share do not pile up.
     */
    private StringBuilder tags_str = new StringBuilder();
    /**
     * Read from the isShowShareTip extra in findView; getHouseInfo shows the tip only while it is
     * true.
     */
    private Boolean isShowShareTip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String houseId = intent.getStringExtra("houseId");
            String userId = intent.getStringExtra("userId");
            // The detail page is forced only when both houseId and userId extras are present; the
            // userId extra itself is not put into options, the user id comes from saved
            // preferences.
            if (houseId != null && userId != null) {
                loadFile = "houseDetail.js";
                // The title is written back into the intent because initWeex reads the title from
                // getIntent().
                intent.putExtra("title", getString(R.string.n22));
                options.put("houseId", getIntent().getStringExtra("houseId"));
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(WeexActicity.this).getUsetId())) {
                    options.put("userId", UserInfoPreUtils.getInstance(WeexActicity.this).getUsetId());
                }
                // Maps the saved language to the page's code: null or zh gives 1, en and any other
                // value give 2.
                String language = UserInfoPreUtils.getInstance(WeexActicity.this).getLanguage();
                if (language == null) {
                    options.put("language", "1");
                } else {
                    if (language.equals("en")) {
                        options.put("language", "2");
                    } else if (language.equals("zh")) {
                        options.put("language", "1");
                    } else {
                        options.put("language", "2");
                    }
                }
                // initWeex calls render on mWXSDKInstance, which only initData creates, so
                // initData must already have run before this call.
                initWeex();
            }
        }

    }


    /**
     * Registers the activity in the application-wide list and creates the Weex instance with this
     * activity as render listener, then renders.
     */
    @Override
    public void initData() {
        RentingApplication.weexActicities.add(this);
        mWXSDKInstance = new WXSDKInstance(this);
        // Registering before render lets onViewCreated receive the root view and attach it.
        mWXSDKInstance.registerRenderListener(this);
        initWeex();
    }

    /**
     * Renders only when a url extra or loadFile is set; with neither, nothing is rendered, the
     * title is not set and neither the navigator nor the user request is set up.
     */
    private void initWeex() {
        String url = getIntent().getStringExtra("url");
        if (url != null || loadFile != null) {
            if (url != null) {
                options.put("bundleUrl", url);
                loadFile = url.substring(7, url.length());
                if (loadFile == null) {
                    loadFile = "";
                }
                // Loads the asset text and renders it under the page name com.torrarel, appending
                // views asynchronously.
                mWXSDKInstance.render(
                        "com.torrarel",
                        WXFileUtils.loadAsset(loadFile, this),
                        options,
                        new Gson().toJson(options),
                        WXRenderStrategy.APPEND_ASYNC
                );
                // The share controls are made visible only for the house detail bundle.
                if (url.contains("houseDetail.js")) {
                    findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_tv).setVisibility(View.VISIBLE);
                }
            } else {
                if (loadFile == null) {
                    loadFile = "";
                }
                options.put("bundleUrl", "file://" + loadFile);
                mWXSDKInstance.render(
                        "com.torrarel",
                        WXFileUtils.loadAsset(loadFile, this),
                        options,
                        new Gson().toJson(options),
                        WXRenderStrategy.APPEND_ASYNC
                );
                if (loadFile.contains("houseDetail.js")) {
                    findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_tv).setVisibility(View.VISIBLE);
                }
            }

            // Both branches read the title from the intent; onCreate writes it there for the
            // detail page.
            setTitle(getIntent().getStringExtra("title"));
            // The setter is registered on the engine, not on this instance; onResume registers it
            // again, so push and pop act on the page that is showing.
            WXSDKEngine.setActivityNavBarSetter(navBarSetter = new IActivityNavBarSetter() {
                @Override
                public boolean push(String s) {
                    // Parses the JSON the page sends. url, title and houseId must all be present,
                    // otherwise getString throws, the error is printed and no activity starts, yet
                    // true is still returned.
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Intent intent = new Intent(WeexActicity.this, WeexActicity.class);
                        intent.putExtra("url", jsonObject.getString("url"));
                        intent.putExtra("title", jsonObject.getString("title"));
                        intent.putExtra("houseId", jsonObject.getString("houseId"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean pop(String s) {
                    // Closes this activity and reports false to the engine.
                    finish();
                    return false;
                }

                @Override
                public boolean setNavBarRightItem(String s) {
                    // Nav bar items and the title are not handled here; each of these calls
                    // returns false.
                    return false;
                }

                @Override
                public boolean clearNavBarRightItem(String s) {
                    return false;
                }

                @Override
                public boolean setNavBarLeftItem(String s) {
                    return false;
                }

                @Override
                public boolean clearNavBarLeftItem(String s) {
                    return false;
                }

                @Override
                public boolean setNavBarMoreItem(String s) {
                    return false;
                }

                @Override
                public boolean clearNavBarMoreItem(String s) {
                    return false;
                }

                @Override
                public boolean setNavBarTitle(String s) {
                    return false;
                }
            });
            // 获取个人信息
            if (UserInfoPreUtils.getInstance(this).getUsetId() != null) {
                Type type = new TypeToken<ResponseBaseResult<GetUserDetailBean>>() {
                }.getType();
                new CommonRequest(this).requestByMap("/user/getUserDetail", null, new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                        if (isSucceed) {
                            GetUserDetailBean detailBean = (GetUserDetailBean) responseResult.getData();
                            //判断个人信息是否完整
                            if (TextUtils.isEmpty(detailBean.getDataText())) {
                                RentingApplication.isDataDone = true;
                            }
                        }
                    }
                }, type);
            }
        }
    }


    @Override
    public void findView() {
        try {
            // A WXException stops the remaining registrations in this block but is only printed,
            // so the rest of setup still runs.
            WXSDKEngine.registerModule("pickerImage", PickerImageModule.class);
            WXSDKEngine.registerModule("uploadImage", UploadImageModule.class);
            WXSDKEngine.registerModule("navigationToRoot", NavigationToRootModule.class);
            WXSDKEngine.registerModule("IMEvent", IMEventModule.class);
            WXSDKEngine.registerModule("signOnline", SignOnlineModule.class);
            WXSDKEngine.registerModule("updateUserInfo", UpdateUserInfoModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        loadFile = getIntent().getStringExtra("LoadFile");
        if (loadFile != null) {
            // Each known bundle gets its own keys; an unknown name adds none.
            if (loadFile.equals("houseList.js")) {
                options.put("cityId", getIntent().getStringExtra("city"));
            } else if (loadFile.equals("houseDetail.js")) {
                // houseId is added for the detail page only when the extra is non-empty.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("houseId"))) {
                    options.put("houseId", getIntent().getStringExtra("houseId"));
                }

            } else if (loadFile.equals("userDetail.js")) {
                options.put("otherUserId", getIntent().getStringExtra("otherUserId"));
                options.put("city", getIntent().getStringExtra("city"));

            } else if (loadFile.equals("release.js") || loadFile.equals("edit.js")) {
                options.put("online", getIntent().getStringExtra("online"));
                options.put("houseId", getIntent().getStringExtra("houseId"));
            }
        }

        // Same user id and language rules as in onCreate, so bundles opened through LoadFile get
        // them too.
        if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(WeexActicity.this).getUsetId())) {
            options.put("userId", UserInfoPreUtils.getInstance(this).getUsetId());
        }
        String language = UserInfoPreUtils.getInstance(WeexActicity.this).getLanguage();
        if (language == null) {
            options.put("language", "1");
        } else {
            if (language.equals("en")) {
                options.put("language", "2");
            } else if (language.equals("zh")) {
                options.put("language", "1");
            } else {
                options.put("language", "2");
            }
        }

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHouse();
            }
        });
        isShowShareTip = getIntent().getBooleanExtra("isShowShareTip", false);
        if (isShowShareTip) {
            // Without a houseId extra the tip is never considered.
            if (getIntent().getStringExtra("houseId")!=null){
                SharedPreferences read = getSharedPreferences("houseShareList", Context.MODE_PRIVATE);
                String houseId = getIntent().getStringExtra("houseId");
                if (read != null) {
                    // houseShareList stores one boolean per house id; true means the tip was
                    // already shown, so no request is made.
                    Boolean tipShown = read.getBoolean(houseId, false);
                    if (!tipShown) {
                        getHouseInfo();
                    }
                } else {
                    getHouseInfo();
                }
            }
        }

    }

    /**
     * Requires a signed-in user: without a saved user id it opens the login screen and shares
     * nothing.
     */
    private void shareHouse() {
        if (TextUtils.isEmpty(UserInfoPreUtils.getInstance(RentingApplication.context).getUsetId())) {
            Intent intent = new Intent(RentingApplication.context, PhoneLoginActivity.class);
            // NEW_TASK is set because the login screen is started from the application context
            // rather than from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RentingApplication.context.startActivity(intent);
        } else {
            if (houseInfo != null) {
                ArrayList<String> share_TagList = new ArrayList<>();
                tags_str.setLength(0);
                // Joins tags as the first tag plus a space, then a dot, the tag and a space for
                // each further one: tags A and B give "A ·B ".
                for (int i = 0; i < houseInfo.getTags().size(); i++) {
                    if (i == 0) {
                        tags_str.append(houseInfo.getTags().get(i) + " ");
                    } else {
                        tags_str.append("·" + houseInfo.getTags().get(i) + " ");
                    }
                }

                if (houseInfo.getImgs().size() > 0) {
                    share_imageStr = houseInfo.getImgs().get(0);
                }
                // With no tags the default string a65 becomes the title.
                String title = tags_str.toString().length() > 0 ? tags_str.toString() : getString(R.string.a65);
                shareAction(title, share_imageStr);

            } else {
                // No cached house yet, so the info is fetched and the board opens from the
                // response.
                getShareHouseInfo();
            }
        }
    }

    /**
     * Fetches the house by the houseId extra, caches it and opens the share board; on failure it
     * still opens the board, with the default title and the launcher icon as thumbnail.
     */
    private void getShareHouseInfo() {
        CommonRequest commonRequest = new CommonRequest(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("id", getIntent().getStringExtra("houseId"));
        Type type = new TypeToken<ResponseBaseResult<ShareHouseInfo>>() {
        }.getType();
        commonRequest.postRequestByJson("https://www.househub.example/api/house/getHouseInfo", data, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    houseInfo = (ShareHouseInfo) responseResult.getData();
                    ArrayList<String> share_TagList = new ArrayList<>();
                    tags_str.setLength(0);
                    for (int i = 0; i < houseInfo.getTags().size(); i++) {
                        if (i == 0) {
                            tags_str.append(houseInfo.getTags().get(i) + " ");
                        } else {
                            tags_str.append("·" + houseInfo.getTags().get(i) + " ");
                        }
                    }

                    if (houseInfo.getImgs().size() > 0) {
                        share_imageStr = houseInfo.getImgs().get(0);
                    }
                    String title = tags_str.toString().length() > 0 ? tags_str.toString() : getString(R.string.a65);
                    shareAction(title, share_imageStr);
                } else {
                    shareAction(getString(R.string.a65), "");
                }
            }
        }, type);

    }

    /**
     * Fetches the house for the share tip; on success it caches houseInfo, so a later share needs
     * no second request.
     */
    private void getHouseInfo() {
        CommonRequest commonRequest = new CommonRequest(this);
        HashMap<String, String> data = new HashMap<>();
        data.put("id", getIntent().getStringExtra("houseId"));
        Type type = new TypeToken<ResponseBaseResult<ShareHouseInfo>>() {
        }.getType();
        commonRequest.postRequestByJson("https://www.househub.example/api/house/getHouseInfo", data, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    houseInfo = (ShareHouseInfo) responseResult.getData();
                    if (isShowShareTip) {
                        SharedPreferences settings = getSharedPreferences("houseShareList", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The flag is stored under the id from the response, and commit writes it
                        // synchronously before the tip appears.
                        editor.putBoolean(houseInfo.getId(), true);
                        editor.commit();
                        HouseShareTipView popup = new HouseShareTipView(getApplicationContext());
                        popup.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tip's button dismisses it and runs the normal share flow,
                                // which now finds the cached house.
                                popup.dismiss();
                                shareHouse();
                            }
                        });
                        // The response can arrive after the activity began finishing; the popup is
                        // then not shown.
                        if (!isFinishing()) {
                            popup.showAtLocation(findViewById(R.id.rootView), Gravity.CENTER, 0, 0, getWindow());
                        }

                    }
                }
            }
        }, type);
    }

    /**
     * Opens a board with four platforms; the link and its media are built only once a platform is
     * picked.
     */
    private void shareAction(String title, String imageStr) {
        ShareAction mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.FACEBOOK);
        mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The page link is built from the houseId extra, not from houseInfo.
                UMWeb web = new UMWeb("https://www.househub.example//index/m/house?id=" + getIntent().getStringExtra("houseId"));
                web.setTitle(title);
                // An empty image string falls back to the launcher icon.
                if (imageStr.length() > 0) {
                    web.setThumb(new UMImage(WeexActicity.this, imageStr));
                } else {
                    web.setThumb(new UMImage(WeexActicity.this, R.mipmap.ic_launcher));
                }
                web.setDescription("不仅分享租房，更分享生活 | Not only share housing, but also share life...");
                // A fresh ShareAction performs the share on the chosen platform and reports to
                // shareListener.
                new ShareAction(WeexActicity.this).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
            }
        });

        ShareBoardConfig config = new ShareBoardConfig();
        config.setCancelButtonText(getResources().getString(R.string.cancle));
        config.setTitleText(getResources().getString(R.string.a80));
        mShareAction.open(config);

    }

    /**
     * Logs each completed share to the server; start and cancel are ignored and errors are only
     * written to the log.
     */
    UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.i(platform.toString());
            // Platform codes sent to shareLog: WEIXIN_CIRCLE 1, WEIXIN 2, SINA 3, FACEBOOK 4, any
            // other platform 0.
            int shareType = 0;
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareType = 1;
            }
            if (platform == SHARE_MEDIA.WEIXIN) {
                shareType = 2;
            }
            if (platform == SHARE_MEDIA.SINA) {
                shareType = 3;
            }
            if (platform == SHARE_MEDIA.FACEBOOK) {
                shareType = 4;
            }
            CommonRequest commonRequest = new CommonRequest(WeexActicity.this);
            HashMap data = new HashMap<>();
            data.put("houseId", getIntent().getStringExtra("houseId"));
            data.put("type", shareType);
            Type type = new TypeToken<ResponseBaseResult<HashMap>>() {
            }.getType();
            // The log response is ignored.
            commonRequest.postRequestByJson("https://www.househub.example/api/house/shareLog", data, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {

                }
            }, type);
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.i(platform.toString() + t.getMessage());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };


    /**
     * Builds the picker settings only when both storage permissions are granted: up to maxCount
     * images, camera allowed, four columns, no crop, multi-pick. Otherwise it requests both
     * permissions with request code 1 and does not retry the pick itself.
     */
    public void openImg(int maxCount) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            PickConfig pickConfig = new PickConfig.Builder(this).maxPickSize(maxCount).isneedcamera(true)
                    .spanCount(4).actionBarcolor(Color.parseColor("#20B6B6"))
                    .statusBarcolor(Color.parseColor("#20B6B6"))
                    .isneedcrop(false).pickMode(PickConfig.MODE_MULTIP_PICK).build();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing and the callback is not invoked.
        if (resultCode == RESULT_OK) {
            // request code of the image picker
            if (requestCode == 10607) {
                // Expects the paths under the data extra; the worker loop reads this list
                // directly.
                final ArrayList<String> paths = data.getStringArrayListExtra("data");
                mpDialog = new ProgressDialog(this);
                mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mpDialog.setCancelable(true);
                mpDialog.setTitle(getString(R.string.a78));
                // 显示
                mpDialog.show();

                // Compression runs off the main thread so the progress dialog stays responsive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < paths.size(); i++) {
                            File file = new File(paths.get(i));
                            // Each file is passed to compressBmp with 720 and 1280.
                            ImageUtils.compressBmp(file, 720, 1280);
                        }
                        // The dialog and the JS callback are touched only from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mpDialog.dismiss();
                                HashMap<String, ArrayList> dataMap = new HashMap<String, ArrayList>();
                                dataMap.put("imgUrl", paths);
                                // callback must be set before the result arrives; the page
                                // receives a map whose imgUrl entry holds the local paths.
                                callback.invoke(dataMap);
                            }
                        });

                    }
                }).start();

            }
        }
    }


    @Override
    public int getContentView() {
        return R.layout.activity_weex;
    }

    /**
     * Inserts the rendered Weex view at index 0 of rootView, so it lies beneath the layout's other
     * children there.
     */
    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
        RelativeLayout rootView = findViewById(R.id.rootView);
        rootView.addView(view, 0);

    }

    /**
     * Render success, refresh and render exceptions are not handled.
     */
    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {

    }

    /**
     * The lifecycle methods forward each event to the Weex instance, guarded because it exists
     * only after initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
        if (navBarSetter != null) {
            WXSDKEngine.setActivityNavBarSetter(navBarSetter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
        // Removal from the shared list is wrapped so an exception there is printed and does not
        // leave onDestroy.
        try {
            RentingApplication.weexActicities.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable spinner titled a54 and keeps it in mpDialog; any exception while creating
     * or showing it is printed.
     */
    public void showPro() {
        try {
            mpDialog = new ProgressDialog(this);
            mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mpDialog.setCancelable(true);
            mpDialog.setTitle(getString(R.string.a54));
            // 显示
            mpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
