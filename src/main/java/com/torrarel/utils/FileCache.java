/*
 * Exposes the app's internal cache directory and a file's length in bytes, which is 0 for a
 * missing file.
 */
package com.torrarel.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件
 */
public class FileCache {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
