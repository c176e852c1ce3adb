/*
 * Download callbacks: byte counts as data arrives, then one finish call with a success flag and
 * the file.
 */
package com.torrarel.listener;

import java.io.File;

/**
 * Des:进度回调接口
 * 下载更新
 */
public interface ReqProgressCallBack {
    /**
     * 响应进度更新
     */
    void onProgress(long total, long current);

    void onFinish(boolean isOk, File file);
}
