package com.torrarel.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.torrarel.RentingApplication;
import com.torrarel.bean.ImageBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.TokenBean;
import com.torrarel.network.CommonRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 多图上传
 */
public class ImageUpdate {

    private ArrayList<ImageBean> arrs;// 多图的路径

    private ArrayList<String> tokens = new ArrayList<String>();// 多图token

    private UpdateListener listener;// 返回上传回来的路径
    /**
     * Counts each item without a path when the uploads start, and is raised on every finished
     * upload, good or failed. The batch counts as done when it equals arrs.size().
     */
    private int imgNumber = 0;
    private Context context;

    private int imagesCount = 0;

    private boolean nothingToUpload;// 构造时已无图可传,由setListener回调

    /**
     * Uploading starts inside the constructor. With tokens supplied and nothing to upload, the
     * list is handed over by setListener.
     */
    public ImageUpdate(Context context, ArrayList<ImageBean> arrs, ArrayList<String> tokens) {
        this.context = context;

        // This is the token count requested, e.g. 3 images ask for 2 tokens. A single image
        // fetches one.
        imagesCount = Math.max(arrs.size() - 1, 1);

        if (arrs != null && arrs.size() > 0) {
            this.arrs = arrs;
        }

        // 开始上传路径
        if (tokens != null && tokens.size() > 0) {
            this.tokens = tokens;
            updateImgAll(this.arrs);
        } else {
            if (imagesCount > 0) {
                getTokens(null);
            }
        }
    }

    /**
     * If no item has a local path, the listener gets the list at once (or from setListener when
     * none is set yet), but the loop below still runs.
     */
    private void updateImgAll(ArrayList<ImageBean> arrs) {
        boolean isHasLoad = false;
        for (int i = 0; i < arrs.size(); i++) {
            if (arrs.get(i).path != null) {
                isHasLoad = true;
                break;
            }
        }

        nothingToUpload = !isHasLoad && listener == null;
        if (!isHasLoad && listener != null) {
            listener.onUploaded(this.arrs);
        }
        for (int i = 0; i < arrs.size(); i++) {
            if (arrs.get(i).path != null) {
                // An item handed back done by an earlier batch is not done until this upload ends.
                arrs.get(i).isUpdateDone = false;
                updataImg(arrs.get(i).path, i);
            } else {
                imgNumber++;
            }
        }
    }

    public UpdateListener getListener() {
        return listener;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
        if (nothingToUpload) {
            listener.onUploaded(arrs);
        }
    }

    // 上传完成后回调图片列表
    public interface UpdateListener {
        void onUploaded(ArrayList<ImageBean> arrs);
    }

    // get set tokens
    public ArrayList<String> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<String> tokens) {
        this.tokens = tokens;
    }

    private void updataImg(final String path, int index) {
        if (path != null) {
            try {
                long fileSize = FileCache.getFileSize(new File(path));
                long size = fileSize / 1024;
                // Files over 1024 KB are compressed to 720x1280. A compression error is only
                // logged, and the same path is uploaded either way.
                if (size > 1024) {
                    ImageUtils.compressBmp(new File(path), 720, 1280);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Index i uses tokens[i-1] and key prefix i. Index 0, which holds an image only when
            // the list has no add tile, also uses token 0 but keeps its own key prefix "0".
            String token = tokens.get(Math.max(index - 1, 0));
            String fileName = index + "-" + token;

            RentingApplication.uploadManager.put(new File(path), fileName, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    try {
                        if (!info.isOK()) {
                            imgNumber++;

                            LogUtils.i("Upload Fail");

                            for (int i = 0; i < arrs.size(); i++) {
                                // A failed item stays, done without a url, so the indexes and
                                // the completion count below stay right.
                                if (path.equals(arrs.get(i).path)) {
                                    arrs.get(i).isUpdateDone = true;
                                    break;
                                }
                            }
                        } else {
                            JSONObject resJson = response.getJSONObject("data");
                            String imgUrl = resJson.getString("url");

                            LogUtils.i("Upload Success : url = " + imgUrl);

                            // The key prefix before "-" is parsed back to a list index, e.g.
                            // "2-abc" gives 2.
                            int imageInedx = Integer.valueOf(key.split("-")[0]);
                            arrs.get(imageInedx).url = imgUrl;
                            arrs.get(imageInedx).isUpdateDone = true;

                            imgNumber++;
                            LogUtils.i(imgNumber + "," + arrs.size());
                        }
                            if (imgNumber == arrs.size()) {
                                if (listener != null) {

                                    clearBadImages();

                                    // image update done
                                    listener.onUploaded(arrs);
                                }
                            } else {
                                // True while some item with a path or url is still not done.
                                // The listener fires only when none remain.
                                boolean hasUnfinished = false;

                                for (int j = 0; j < arrs.size(); j++) {
                                    if (arrs.get(j).path != null || arrs.get(j).url != null) {

                                        if (!arrs.get(j).isUpdateDone) { // is not done
                                            hasUnfinished = true;
                                        }
                                    }
                                }

                                if (!hasUnfinished && listener != null) {

                                    clearBadImages();

                                    // image update done
                                    listener.onUploaded(arrs);
                                }
                            }
                        LogUtils.i(key + ",\r\n " + info + ",\r\n " + response);
                    } catch (Exception e) {
                        LogUtils.i(e.toString());
                        e.printStackTrace();
                    }
                }
            }, null);
        }
    }

    // clear bad image: the add tile and every failed item
    private void clearBadImages() {
        for (int k = arrs.size() - 1; k >= 0; k--) {
            if (arrs.get(k).url == null) {
                arrs.remove(k);
            }
        }
    }

        private void getTokens(final String path) {
        // Tokens are fetched only when none are held. On success they are appended and uploads
        // start. On failure nothing is uploaded and the listener gets the list as when every
        // upload fails.
        if (tokens == null || tokens.size() <= 0) {
            Type type = new TypeToken<ResponseBaseResult<TokenBean>>() {
            }.getType();

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("num", String.valueOf(imagesCount));
            CommonRequest request = new CommonRequest(context);
            request.requestByMap("/tools/getToken", requestParams, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    try {
                        if (isSucceed) {
                            TokenBean bean = (TokenBean) responseResult.getData();
                            tokens.addAll(bean.getUptoken()); // qiniu token

                            if (path != null) {
                                updataImg(path, 0); // update single image
                            } else {
                                updateImgAll(arrs);
                            }
                        } else if (listener != null) {
                            clearBadImages();
                            listener.onUploaded(arrs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, type);
        }
    }
}
