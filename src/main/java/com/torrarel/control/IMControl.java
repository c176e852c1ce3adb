/*
 * Connects the Rong IM client with the token stored in user preferences. It does nothing if no
 * token is stored, and it connects only from the process whose name equals the package name. The
 * connection callbacks only log the outcome, with no retry or state change.
 */
package com.torrarel.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class IMControl {

    public static void loginIM(Context mContext, ApplicationInfo applicationInfo){
        if(!TextUtils.isEmpty(UserInfoPreUtils.getInstance(mContext).getIMToken())) {
            // The token is read from preferences a second time here rather than reused from the
            // check.
            IMControl.connect(UserInfoPreUtils.getInstance(mContext).getIMToken(),applicationInfo,mContext);
        }
    }

    private static void connect(String token, ApplicationInfo applicationInfo, Context mContext){
        // Other processes of the app, such as those with a ":suffix" name, fail this comparison,
        // so the connect is made once, from the main process.
        if (applicationInfo.packageName.equals(IMControl.getCurProcessName(mContext))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 *token失败的情况
                 */
                @Override
                public void onTokenIncorrect() {
                    LogUtils.i("onTokenIncorrect:");
                }

                /**
                 *连接成功
                 */
                @Override
                public void onSuccess(String userid) {
                    LogUtils.i("onSuccess:");

                }

                /**
                 *连接失败，具体可参考 ConnectCallback 中的 ErrorCode 返回码
                 */
                @Override
                public void onError(final RongIMClient.ErrorCode errorCode) {
                    LogUtils.i("onError:");
                }
            });
        }
    }

    /**
     * Finds the running-process entry whose pid matches this process. It returns null when none
     * matches, and then the equals check in connect is false, so no connection is made.
     */
    private static String getCurProcessName(Context mContext) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }
        return null;

    }

}
