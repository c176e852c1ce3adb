/*
 * Reads the app's own versionCode from the package manager. Returns 0 when the lookup throws
 * NameNotFoundException.
 */
package com.torrarel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息
 */
public class DeviceInfoUtil {

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
