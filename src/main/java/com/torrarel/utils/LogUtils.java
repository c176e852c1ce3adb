/*
 * Writes info-level logcat messages under one fixed tag.
 */
package com.torrarel.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final String TAG = "torrarel";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
