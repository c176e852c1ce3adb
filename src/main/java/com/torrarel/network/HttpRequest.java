/*
 * Sends query, form and JSON requests asynchronously through one lazily built OkHttpClient shared
 * by the whole process. Each public method builds a Request.Builder for its kind of body and
 * passes it to enqueue. enqueue adds the headers and queues the call, so results come back only
 * through the Callback. The client's interceptor reads renting.server on every request, so setting
 * or clearing the property takes effect without rebuilding the client.
 */
package com.torrarel.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求，全局一个OkHttpClient。
 * 设置了系统属性 renting.server（如 http://127.0.0.1:8080）时，所有请求改发到该地址，路径和参数不变。
 */
public class HttpRequest {

    private static HttpRequest instance;
    private static OkHttpClient okHttpClient;

    /**
     * Synchronized on the class, like getOkHttpClient, so concurrent first calls still create only
     * one object.
     */
    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Read per request, not when the client is built. With the property set to a
                    // server URL, the request keeps its path and query but takes that URL's
                    // scheme, host and port.
                    String server = System.getProperty("renting.server");
                    if (server != null) {
                        HttpUrl origin = HttpUrl.parse(server);
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(origin.scheme()).host(origin.host()).port(origin.port()).build()).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
        }
        return okHttpClient;
    }

    public void requestByGet(String url, Map<String, String> headers, Map<String, String> params, Callback callback) {
        // Each param is added as an encoded query parameter after any query already in url.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()), headers, callback);
    }

    public void requestPostByMap(String url, Map<String, String> headers, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are left out of the form instead of being sent.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()), headers, callback);
    }

    public void requestPostByJson(String url, Map<String, String> headers, String json, Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body), headers, callback);
    }

    /**
     * Shared last step for all three request kinds. A null headers map adds nothing, and addHeader
     * keeps duplicate names instead of replacing them. enqueue returns at once, and OkHttp calls
     * the callback on its own worker thread.
     */
    private void enqueue(Request.Builder builder, Map<String, String> headers, Callback callback) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }
}
