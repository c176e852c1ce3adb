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
     * Kept in a field, so a second call made before the first answers sends both responses to the
     * newer listener.
     */
    private RequestCallListener requestCallListener;

    public <T> void getUserIMInfo(String userId,RequestCallListener listener,Type type){
        this.requestCallListener = listener;

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userId",userId);

        HttpRequest.getInstance().requestPostByMap("https://rental.example/api/user/getUserIMInfo", null, requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes a null result, so the listener must accept null.
                requestCallListener.response(false,null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                try{
                    Gson gson = new Gson();
                    ResponseBaseResult<T> responseBean = gson.fromJson(responseMsg, type);
                    if(responseBean.isRet()){
                        requestCallListener.response(true,responseBean);
                    }else{
                        requestCallListener.response(false,responseBean);
                    }
                }catch (Exception e){
                    // Any parse failure, including a null bean from an empty body, is reported as
                    // ret=false with a generic message.
                    ResponseBaseResult responseBean = new ResponseBaseResult();
                    responseBean.setRet(false);
                    responseBean.setMsg("发生未知异常");
                    requestCallListener.response(false,responseBean);
                }
            }
        });

    }

    public interface RequestCallListener {
        void response(boolean isSucceed, ResponseBaseResult responseResult);
    }
}
