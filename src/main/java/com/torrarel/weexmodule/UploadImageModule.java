/*
 * Takes a &&&-joined list of image paths from JS, keeps entries starting with http as they are,
 * and uploads the rest. For local paths it shows progress on the top Weex activity, fetches
 * tokens, hands files and tokens to ImageUpdate, and appends the resulting URLs after the kept
 * ones. The JS callback gets a map with ret and the URL list as data. The lists and callback are
 * instance fields read by the asynchronous callbacks, so a new openURL before an upload finishes
 * replaces what that upload appends to and answers.
 */
package com.torrarel.weexmodule;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torrarel.RentingApplication;
import com.torrarel.bean.ImageBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.TokenBean;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.ImageUpdate;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageModule extends WXSDKEngine.DestroyableModule {

    private ArrayList<String> loadPath = new ArrayList<>();   //本地图片地址
    private ArrayList<String>  urlPath=new ArrayList<>();    //网络地址


    private JSCallback callback;
    @JSMethod (uiThread = true)
    public void openURL(String msg, JSCallback callback) {
        LogUtils.i("UploadImageModule:"+msg);
        this.callback=callback;
        loadPath=new ArrayList<>();
        urlPath=new ArrayList<>();

        // Example: local, remote, local gives loadPath two entries and urlPath one, so getTokens
        // gets "2" and the remote URL comes first in the answer. Empty pieces, such as from a
        // leading or doubled &&&, are dropped.
        String[] paths=msg.split("&&&");
        for (int i=0;i<paths.length;i++){
            if (!paths[i].startsWith("http")){
               if (!TextUtils.isEmpty(paths[i])){
                   loadPath.add(paths[i]);
               }
            }else{
               if (!TextUtils.isEmpty(paths[i])){
                   urlPath.add(paths[i]);
               }
            }
        }
        // One token is requested per local image. With no local images, the kept addresses are
        // answered at once.
        if (loadPath.isEmpty()) {
            answer(true);
        } else {
            getTokens(loadPath.size()+"");
        }
    }

    private void getTokens(String num){

        // Progress is shown on the last entry of weexActicities; that entry's mpDialog is
        // dismissed on failure or when uploads finish.
        RentingApplication.weexActicities.get(RentingApplication.weexActicities.size()-1).showPro();

        Type type = new TypeToken<ResponseBaseResult<TokenBean>>() {
        }.getType();

        HashMap<String ,String > hashMap=new HashMap<>();

        hashMap.put("num",num+"");
        new CommonRequest(RentingApplication.context).requestByMap("/tools/getToken", hashMap,
                new CommonRequest.RequestCallListener() {

            @Override
            public void response(boolean isSucceed, ResponseBaseResult ResponseResult) {

                // On failure the dialog is closed and JS gets ret false.
                if (isSucceed) {
                    // The data is cast to TokenBean, matching the TypeToken passed with the
                    // request.
                    TokenBean tokens = (TokenBean) ResponseResult.getData();
                    updateImgAll(tokens.getUptoken());
                } else {
                    RentingApplication.weexActicities.get(RentingApplication.weexActicities.size()-1).mpDialog.dismiss();
                    answer(false);
                }
            }
        }, type);
    }

    private void updateImgAll(final ArrayList<String> tokens) {
        final ArrayList<ImageBean> arrs=new ArrayList<>();

        for (int i=0;i<loadPath.size();i++){
            // Appending at arrs.size() keeps the local paths in input order.
            arrs.add(arrs.size(),new ImageBean(loadPath.get(i),null,false));
        }
         // 添加一个空的地址
        arrs.add(0,new ImageBean(null,null,false));  /*第一条是空的地址: ImageUpdate uploads index i under key prefix i*/

        ImageUpdate imageUpdate=new ImageUpdate(RentingApplication.context,arrs,tokens);
        imageUpdate.setListener(new ImageUpdate.UpdateListener() {
            @Override
            public void onUploaded(ArrayList<ImageBean> images) {
                //退出 Dialog
                RentingApplication.weexActicities.get(RentingApplication.weexActicities.size()-1).mpDialog.dismiss();
                for (int i=0;i<images.size();i++){
                    urlPath.add(images.get(i).url);
                }
                answer(true);
            }
        });
    }

    /**
     * data is urlPath itself; invoke is Weex's one-shot call, as opposed to invokeAndKeepAlive.
     */
    private void answer(boolean ret) {
        HashMap<String,Object> dataMap=new HashMap<>();
        dataMap.put("ret",ret);
        dataMap.put("data",urlPath);
        callback.invoke(dataMap);
    }



    @Override
    public void destroy() {

    }
}
