/*
 * Hosts the three main tabs (home, notice list, mine) in a pager driven by a bottom tab bar, and
 * on creation hands any incoming link data to the deep-link SDK. From findView it requests the
 * server's version info. When a newer Android build is listed, it asks the user to download it, or
 * forces the download if the update is mandatory, and shows the progress in a dialog. The
 * downloaded APK goes to the system installer only if its package name and signatures match the
 * running app. On every start it fetches the user's IM profile to cache the avatar, and on every
 * resume it posts the user id to a house-sort endpoint.
 */
package com.torrarel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.mlink.YYBCallback;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.adapter.ViewPagerAdapter;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.VersionInfo;
import com.torrarel.control.IMControl;
import com.torrarel.fragment.HomeFragment;
import com.torrarel.fragment.MineFragment;
import com.torrarel.fragment.NoticeListFragment;
import com.torrarel.listener.ReqProgressCallBack;
import com.torrarel.network.CommonRequest;
import com.torrarel.network.DownFileUtils;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.DeviceInfoUtil;
import com.torrarel.utils.DialogContainerUtils;
import com.torrarel.utils.FileCache;
import com.torrarel.view.BottomTabBar;
import com.torrarel.view.ViewPagerNotSlide;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private BottomTabBar bottomTabBar;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private NoticeListFragment noticeListFragment;
    private ViewPagerNotSlide viewPager;
    /**
     * Index of the tab last chosen in the bottom bar; public static so other classes can read it
     * without an instance.
     */
    public static int index_main = 0;
    /**
     * Pager pages in tab order: 0 home, 1 notice list, 2 mine. The bottom bar indices are passed
     * straight to the pager as page indices.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化SDK
        MagicWindowSDK.initSDK(new MWConfiguration(this));
        // When the launching intent carries link data the SDK routes it; otherwise checkYYB is
        // called, and its success callback finishes this activity.
        if (getIntent().getData() != null)
            MLinkAPIFactory.createAPI(this).router(this, getIntent().getData());
        else
            MLinkAPIFactory.createAPI(this).checkYYB(this, new YYBCallback() {
                @Override
                public void onFailed(Context context) {

                }

                @Override
                public void onSuccess() {
                    finish();
                }
            });

    }

    @Override
    public void initData() {
        homeFragment = new HomeFragment();
        noticeListFragment = new NoticeListFragment();
        mineFragment = new MineFragment();
        fragments.add(homeFragment);
        fragments.add(noticeListFragment);
        fragments.add(mineFragment);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 3 covers every page, so none of the three fragments is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);//0代表显示第一个标签页
        IMControl.loginIM(getApplicationContext(), getApplicationInfo());
    }

    @Override
    public void findView() {
        viewPager = findViewById(R.id.viewPager);
        bottomTabBar = findViewById(R.id.bottomTabBar);
        //判断是否有红点
        SharedPreferences msgCountPrefs = getSharedPreferences("msgCount", Context.MODE_PRIVATE);
        if (null != msgCountPrefs) {
            Boolean showMsgCount = msgCountPrefs.getBoolean("showMsgCount", false);
            if (showMsgCount) {
                BottomTabBar.handler.sendEmptyMessage(View.VISIBLE);
            } else {
                BottomTabBar.handler.sendEmptyMessage(View.GONE);
            }
        }
        //底部导航
        bottomTabBar.setOnItemClickListener(new BottomTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                viewPager.setCurrentItem(index, true);
                index_main = index;
                // Opening tab 1, the notice list, hides the red dot and stores the cleared flag,
                // so the dot also stays hidden on the next launch.
                if (index == 1) {
                    BottomTabBar.handler.sendEmptyMessage(View.GONE);
                    SharedPreferences.Editor editor = msgCountPrefs.edit();
                    editor.putBoolean("showMsgCount", false);
                    editor.commit();
                }
            }
        });
        checkVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the new intent carries a Class under "flag", it is retargeted to that class and
        // started with all its extras, letting a delivery to this activity forward to another
        // screen.
        if (intent.getSerializableExtra("flag") != null) {
            intent.setClass(this, (Class) intent.getSerializableExtra("flag"));
            startActivity(intent);
        }
    }

    private void test() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "2");
        CommonRequest commonRequest = new CommonRequest(this);
        commonRequest.requestByMap("/tools/testMsg", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {

            }
        }, null);
    }

    //检查版本升级
    private void checkVersion() {
        Type type = new TypeToken<ResponseBaseResult<VersionInfo>>() {
        }.getType();
        CommonRequest commonRequest = new CommonRequest(this);
        commonRequest.requestByMap("/tools/versionInfo", null, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    // On success the data is a VersionInfo; only its Android entry is used.
                    updateApk(((VersionInfo) responseResult.getData()).getAndroid());
                }
            }
        }, type);
    }


    private void updateApk(final VersionInfo.AndroidVersion version) {
        // Offers an update only when the server's version number is higher than the installed
        // version code; e.g. server 12 against installed 11 prompts, while 11 against 11 does
        // nothing.
        if (version.getVersion() > DeviceInfoUtil.getAppVersionCode(getApplicationContext())) {
            // Mandatory update: a single-button dialog whose dismissal always starts the download.
            // An optional update downloads only when the dialog reports b as true.
            if (version.isMust()) {
                DialogContainerUtils.createSingleDialog(this, getString(R.string.force_apk), new DialogContainerUtils.AlertDialogDismissListener() {
                    @Override
                    public void dismiss(boolean b) {
                        downloadApk(version.getDownloadUrl());
                    }
                });
            } else {
                DialogContainerUtils.createDialog(this, getString(R.string.isUpdae), new DialogContainerUtils.AlertDialogDismissListener() {
                    @Override
                    public void dismiss(boolean b) {
                        if (b) {
                            downloadApk(version.getDownloadUrl());
                        }
                    }
                });
            }

        }
    }

    private void downloadApk(String downUrl) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(getString(R.string.downing));
        dialog.setCancelable(false);
        dialog.setMax(100);
        // The APK is downloaded into the app's cache directory.
        DownFileUtils.downLoadFile(downUrl, FileCache.getCacheDir(this).getAbsolutePath(), new ReqProgressCallBack() {
            @Override
            public void onProgress(long total, long current) {
                // Pattern "#" formats the percentage as a whole number; e.g. 2,500 of 10,000 bytes
                // gives "25", which suits the dialog's maximum of 100.
                DecimalFormat decimalFormat = new DecimalFormat("#");
                String numPro = decimalFormat.format((float) current / total * 100);
                dialog.setProgress(Integer.parseInt(numPro));
            }

            @Override
            public void onFinish(boolean b, File downFile) {
                dialog.dismiss();
                // Installs only when the download succeeded, produced a file, and that file
                // matches this app's package and signatures. Every other outcome shows the network
                // error toast.
                if (b && downFile != null && isSignedLikeThisApp(downFile)) {
                    //安装apk
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.torrarel.FileProvider", downFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + downFile.getAbsolutePath()), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.netError), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        // Shown after the download has been started; because it is not cancelable, it stays up
        // until onFinish dismisses it.
        dialog.show();
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * this app's package name, and has a signature array equal element by element, in the same
     * order, to the installed app's. An unreadable archive or missing signatures give false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the running package cannot be looked up, this is treated as a mismatch.
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cached avatar each time the activity starts.
        getHead();
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = UserInfoPreUtils.getInstance(getApplicationContext()).getUsetId();
        // A request is sent only for a non-empty user id, and its response is ignored.
        if (userId != null && userId.length() > 0) {
            Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
            }.getType();
            CommonRequest commonRequest = new CommonRequest(getApplicationContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            commonRequest.requestByMap("https://www.renting.example/api/user/houseSort", map, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                }
            }, type);
        }
    }

    private void getHead() {
        String userId = UserInfoPreUtils.getInstance(getApplicationContext()).getUsetId();
        // Only null is excluded here, so an empty user id still sends the request, which carries
        // no parameters.
        if (userId != null) {
            Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
            }.getType();
            CommonRequest commonRequest = new CommonRequest(getApplicationContext());
            commonRequest.requestByMap("https://www.renting.example/api/user/getUserIMInfo", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    try {
                        // The data is turned into a string and parsed again as JSON. Non-JSON data
                        // or a missing "avatar" key throws, the exception is only printed, and the
                        // stored avatar is left unchanged.
                        JSONObject jsonObject = new JSONObject("" + responseResult.getData());
                        String avatar = jsonObject.get("avatar").toString();
                        UserInfoPreUtils.getInstance(getBaseContext()).setAvatar(avatar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, type);
        }
    }

}
