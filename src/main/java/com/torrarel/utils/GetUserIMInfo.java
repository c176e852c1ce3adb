/*
 * Fetches a user's IM details by posting userId to a fixed endpoint through the shared
 * HttpRequest, parses the reply with Gson into the caller's type and reports success from its ret
 * flag. Results arrive on OkHttp's callback thread, not the UI thread.
 */
package com.torrarel.utils;

import com.google.gson.Gson;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GetUserIMInfo {
    /**
     * Each call's response goes to the listener given with that call, also when calls overlap.
     */
    public <T> void getUserIMInfo(String userId,final RequestCallListener listener,Type type){

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userId",userId);

        HttpRequest.getInstance().requestPostByMap("https://rental.example/api/user/getUserIMInfo", null, requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes null as the result, so listeners must handle a null
                // ResponseBaseResult.
                listener.response(false,null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                try{
                    Gson gson = new Gson();
                    // type must describe a ResponseBaseResult.
                    ResponseBaseResult<T> responseBean = gson.fromJson(responseMsg, type);
                    if(responseBean.isRet()){
                        listener.response(true,responseBean);
                    }else{
                        listener.response(false,responseBean);
                    }
                }catch (Exception e){
                    // Any parse problem, including an empty body that Gson turns into null,
                    // becomes a failure carrying a generic message.
                    ResponseBaseResult responseBean = new ResponseBaseResult();
                    responseBean.setRet(false);
                    responseBean.setMsg("发生未知异常");
                    listener.response(false,responseBean);
                }
            }
        });

    }

    public interface RequestCallListener {
        void response(boolean isSucceed, ResponseBaseResult responseResult);
    }
}
