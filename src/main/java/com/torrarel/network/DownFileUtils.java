/*
 * Downloads a file over the shared OkHttp client into a directory, naming it from the URL's
 * hashCode plus .apk and reporting through ReqProgressCallBack. A file already present under that
 * name is reported as finished at once on the calling thread. Otherwise the work runs through an
 * enqueued call, and the callbacks run on OkHttp's thread.
 */
package com.torrarel.network;

import com.torrarel.listener.ReqProgressCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Des: 下载工具类
 * 下载更新
 */
public class DownFileUtils {
    /**
     * @param destFileDir 本地路径
     * @param fileUrl     下载路径
     * @param callBack    接口回调
     */
    public static void downLoadFile(String fileUrl, final String destFileDir, final ReqProgressCallBack callBack) {
        // hashCode can be negative, so names such as -42.apk occur; the same URL always maps to
        // the same file, which lets the exists check skip a repeat download.
        final String fileName = fileUrl.hashCode() + ".apk";
        final File file = new File(destFileDir, fileName);

        if (file.exists()) {
            callBack.onFinish(true, file);
        } else {
            Request request = new Request.Builder().url(fileUrl).build();
            Call call = HttpRequest.getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // This call wrote nothing, so the receiver gets a false flag together with a
                    // File that was not created here.
                    callBack.onFinish(false, file);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        // contentLength is -1 when the server sends no length, so total can be -1
                        // in onProgress.
                        // An error status such as 404 or 500 is a failed download; its body is
                        // not written.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        long total = response.body().contentLength();
                        long current = 0;
                        is = response.body().byteStream();
                        // Creates or truncates the target; destFileDir must already exist, or the
                        // constructor throws and the catch reports failure.
                        fos = new FileOutputStream(file);

                        while ((len = is.read(buf)) != -1) {
                            current += len;
                            fos.write(buf, 0, len);
                            // Each read fills up to 2048 bytes, so a 5000-byte body takes at least
                            // three reads, with current reaching 5000 on the last onProgress.
                            callBack.onProgress(total, current);
                        }
                        fos.flush();
                        callBack.onFinish(true, file);
                    } catch (Exception e) {
                        // A part-written file would be taken as finished by the next call.
                        file.delete();
                        // An exception thrown by onProgress or by the success onFinish also lands
                        // here, deleting the file and sending a second onFinish with false.
                        callBack.onFinish(false, file);
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
