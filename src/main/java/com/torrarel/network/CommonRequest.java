/*
 * Builds API calls: resolves the URL against HttpConstants.BaseURL, adds the stored userId and a
 * lang code to the parameters, and hands the request to HttpRequest with an OkHttp callback. Each
 * callback turns the reply, or a network failure, into a ResponseBaseResult. It posts that result
 * as message -1 for failure or 200 for success to a per-request handler made by handlerFor. That
 * handler stores its listener in the shared listener field and passes the message to the main
 * handler, which calls listener.response on the looper thread. The instance must be created on a
 * thread that has a Looper, since the main handler binds to it.
 */
package com.torrarel.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.sp.HttpConstants;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts requests with userId and lang added, parses replies with Gson into ResponseBaseResult, and
 * delivers each result to a listener through the handler below. Each request hands its replies to
 * its own listener, even when several requests on one instance are under way.
 */
public class CommonRequest {

    /**
     * Bound to the looper of the thread that constructs this object, so every listener.response
     * call runs on that thread. Any what value other than -1 counts as success, and the callbacks
     * here only send -1 or 200.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (msg.what == -1) {
                listener.response(false, (ResponseBaseResult) msg.obj);
            } else {
                listener.response(true, (ResponseBaseResult) msg.obj);
            }
        }
    };

    private Context mContext;
    /**
     * Written by a per-request handler just before it forwards a message, then read by the main
     * handler in the same dispatch, so it holds the listener of the message being delivered.
     */
    private RequestCallListener listener;

    /** A handler on the same looper that hands this request's replies to its own listener. */
    private Handler handlerFor(final RequestCallListener listener) {
        // Uses the main handler's looper, so OkHttp's background threads post here. The field
        // write and the listener call then run on that one thread, one message at a time, with
        // nothing able to run between them.
        return new Handler(handler.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                CommonRequest.this.listener = listener;
                handler.dispatchMessage(msg);
            }
        };
    }

    public interface RequestCallListener {
        void response(boolean success, ResponseBaseResult responseObj);
    }

    public CommonRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Always sends a form POST. An absolute http or https URL is used as given; anything else,
     * such as HttpConstants.UserLogin, becomes BaseURL followed by /user/login. A null map is
     * replaced by an empty one because postRequestByMap writes userId and lang into it, and a
     * non-null map gains those entries in the caller's own object.
     */
    public void requestByMap(String url, HashMap<String, String> paramObjs, RequestCallListener
            listener, Type type) {
        String fullUrl;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            fullUrl = url;
        } else {
            fullUrl = HttpConstants.BaseURL + url;
        }

        if (paramObjs == null) {
            paramObjs = new HashMap<>();
        }
        postRequestByMap(fullUrl, paramObjs, listener, type);
    }

    /**
     * GET variant that adds no userId or lang. It decides success only from the ret field Gson
     * reads into ResponseBaseResult, and any parse or cast error becomes a -1 reply with the fixed
     * unknown-error message.
     */
    private <T> void getRequestByMap(String url, HashMap<String, String> paramObjs, final
    RequestCallListener listener, final Type type) {
        final Handler handler = handlerFor(listener);
        HttpRequest.getInstance().requestByGet(url, null, paramObjs, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResponseBaseResult responseBean = new ResponseBaseResult();
                responseBean.setRet(false);
                responseBean.setMsg("网络连接失败");
                handler.sendMessage(handler.obtainMessage(-1, responseBean));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();

                try {
                    Gson gson = new Gson();
                    ResponseBaseResult<T> responseBean = gson.fromJson(responseMsg, type);

                    if (responseBean.isRet()) {
                        handler.sendMessage(handler.obtainMessage(200, responseBean));
                    } else {
                        handler.sendMessage(handler.obtainMessage(-1, responseBean));
                    }
                } catch (Exception e) {
                    ResponseBaseResult responseBean = new ResponseBaseResult();
                    responseBean.setRet(false);
                    responseBean.setMsg("发生未知异常");
                    handler.sendMessage(handler.obtainMessage(-1, responseBean));
                }
            }
        });
    }

    private <T> void postRequestByMap(String url, HashMap<String, String> paramObjs, final
    RequestCallListener listener, final Type type) {
        final Handler handler = handlerFor(listener);
        // An empty string, which getUsetId returns when no id is stored, leaves userId out of the
        // request.
        if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(mContext).getUsetId())) {
            paramObjs.put("userId", UserInfoPreUtils.getInstance(mContext).getUsetId());
        }
        // Maps the stored language to the server's code: null or zh gives 1, while en and any
        // other value give 2, so a stored fr is sent as lang 2.
        String language = UserInfoPreUtils.getInstance(mContext).getLanguage();
        if (language == null) {
            paramObjs.put("lang", "1");
        } else {
            if (language.equals("en")) {
                paramObjs.put("lang", "2");
            } else if (language.equals("zh")) {
                paramObjs.put("lang", "1");
            } else {
                paramObjs.put("lang", "2");
            }
        }

        HttpRequest.getInstance().requestPostByMap(url, null, paramObjs, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResponseBaseResult responseBean = new ResponseBaseResult();
                responseBean.setRet(false);
                responseBean.setMsg("网络连接失败");
                handler.sendMessage(handler.obtainMessage(-1, responseBean));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                LogUtils.i(url + "----responseMsg: " + responseMsg);
                String errorMsg = null;

                try {
                    // The raw JSON is checked before Gson runs so that the server's own msg can be
                    // reported. getString throws if msg is missing, which jumps to the catch with
                    // errorMsg still null and uses the fixed unknown-error message.
                    JSONObject jsonObject = new JSONObject(responseMsg);
                    errorMsg = jsonObject.getString("msg");
                    // A false ret never reaches Gson; a fresh ResponseBaseResult carries the
                    // server msg instead, so nothing beyond ret and msg is set on it.
                    if (jsonObject.getBoolean("ret")) {
                        Gson gson = new Gson();
                        // type must describe a ResponseBaseResult; otherwise the assignment's cast
                        // fails and the catch reports it, using the msg already read.
                        ResponseBaseResult<T> responseBean = gson.fromJson(responseMsg, type);

                        if (responseBean.isRet()) {
                            handler.sendMessage(handler.obtainMessage(200, responseBean));
                        } else {
                            handler.sendMessage(handler.obtainMessage(-1, responseBean));
                        }
                    } else {
                        ResponseBaseResult responseBean = new ResponseBaseResult();
                        responseBean.setRet(false);
                        responseBean.setMsg(errorMsg);
                        handler.sendMessage(handler.obtainMessage(-1, responseBean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    ResponseBaseResult responseBean = new ResponseBaseResult();
                    responseBean.setRet(false);
                    // errorMsg is set when the failure came after msg was read, for example a Gson
                    // error on a reply whose ret was true.
                    if (errorMsg != null) {
                        responseBean.setMsg(errorMsg);
                    } else {
                        responseBean.setMsg("发生未知异常");
                    }
                    handler.sendMessage(handler.obtainMessage(-1, responseBean));
                }
            }
        });
    }

    /**
     * Follows the same steps as postRequestByMap, but the parameters go out as one JSON object
     * that Gson builds from the map after userId and lang are added. paramObjs must be non-null,
     * since those two entries are put into it first.
     */
    public <T> void postRequestByJson(String url, HashMap<String, String> paramObjs, final
    RequestCallListener listener, final Type type) {
        final Handler handler = handlerFor(listener);
        if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(mContext).getUsetId())) {
            paramObjs.put("userId", UserInfoPreUtils.getInstance(mContext).getUsetId());
        }
        String language = UserInfoPreUtils.getInstance(mContext).getLanguage();
        if (language == null) {
            paramObjs.put("lang", "1");
        } else {
            if (language.equals("en")) {
                paramObjs.put("lang", "2");
            } else if (language.equals("zh")) {
                paramObjs.put("lang", "1");
            } else {
                paramObjs.put("lang", "2");
            }
        }

        Gson gson = new Gson();
        // For a map holding userId 7 and lang 1, this yields an object with those two string
        // fields, in the HashMap's iteration order.
        String jsonStr = gson.toJson(paramObjs);
        HttpRequest.getInstance().requestPostByJson(url, null, jsonStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResponseBaseResult responseBean = new ResponseBaseResult();
                responseBean.setRet(false);
                responseBean.setMsg("网络连接失败");
                handler.sendMessage(handler.obtainMessage(-1, responseBean));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                LogUtils.i(url + "----responseMsg: " + responseMsg);
                String errorMsg = null;

                try {
                    JSONObject jsonObject = new JSONObject(responseMsg);
                    errorMsg = jsonObject.getString("msg");
                    if (jsonObject.getBoolean("ret")) {
                        Gson gson = new Gson();
                        ResponseBaseResult<T> responseBean = gson.fromJson(responseMsg, type);

                        if (responseBean.isRet()) {
                            handler.sendMessage(handler.obtainMessage(200, responseBean));
                        } else {
                            handler.sendMessage(handler.obtainMessage(-1, responseBean));
                        }
                    } else {
                        ResponseBaseResult responseBean = new ResponseBaseResult();
                        responseBean.setRet(false);
                        responseBean.setMsg(errorMsg);
                        handler.sendMessage(handler.obtainMessage(-1, responseBean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    ResponseBaseResult responseBean = new ResponseBaseResult();
                    responseBean.setRet(false);
                    if (errorMsg != null) {
                        responseBean.setMsg(errorMsg);
                    } else {
                        responseBean.setMsg("发生未知异常");
                    }
                    handler.sendMessage(handler.obtainMessage(-1, responseBean));
                }
            }
        });
    }
}
