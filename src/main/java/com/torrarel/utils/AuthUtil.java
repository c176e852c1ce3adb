/*
 * Supports phone verification codes: btnAuthCode disables a TextView and counts it down once per
 * second, and sendAuth and sendAuth2 ask the server at /tools/authCode to send a code. The two
 * senders build the same request and differ only in the toast shown on failure: the server's
 * message or a caller-supplied text.
 */
package com.torrarel.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtil {

    /**
     * Static, so every running countdown shares one counter, and it returns to 60 only when a
     * countdown reaches 0.
     */
    private static int countdown = 60;
    /**
     * 验证码计时
     */
    public static void btnAuthCode(final Activity activity, final TextView getAuthCode){
        getAuthCode.setEnabled(false);
        final Timer timer = new Timer();//timer
        // The first tick comes after 10 ms, then one every 1000 ms on the Timer's own thread, so
        // each view change is posted to the UI thread.
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // Decremented before display, so the first tick shows 59秒;
                                       // on the 60th tick it hits 0, the view is re-enabled with
                                       // its resource text and the timer stops.
                                       countdown--;
                                       if (countdown == 0) {
                                           getAuthCode.setEnabled(true);
                                           getAuthCode.setText(activity.getString(R.string.a51));
                                           // Cancelling the Timer stops further ticks and ends
                                           // its thread.
                                           timer.cancel();
                                           countdown = 60;
                                       } else {
                                           getAuthCode.setText(countdown + "秒");
                                       }
                                   }
                               });

                           }
                       },
                10,1000);
    }
    public static void sendAuth(final Context context, String mobilePhone, String type, String prefix ){
        CommonRequest request = new CommonRequest(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", mobilePhone);
        map.put("type", type);
        // Plus signs are stripped before sending, e.g. "+86" is sent as "86"; prefix must not be
        // null.
        map.put("prefix", prefix.replace("+",""));

        // The raw ResponseBaseResult type is handed to the request for parsing the reply.
        Type requestType = new TypeToken<ResponseBaseResult>(){}.getType();
        request.requestByMap("/tools/authCode", map, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                try {
                    if (isSucceed) {
                        // Concatenating with "" turns a null data value into the text "null",
                        // which JSONObject rejects, landing in the catch below.
                        JSONObject jsonO = new JSONObject("" + responseResult.getData());
                        // get throws JSONException when authCode is missing, and the cast expects
                        // the value to be a JSON integer.
                        int autoCode = (int) jsonO.get("authCode");
                    }else {
                        Toast.makeText(context, responseResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, requestType);
    }

    /**
     * Same request as sendAuth, but a failure always shows tipStr instead of the server's message.
     */
    public static void sendAuth2(final Context context, String mobilePhone, String type, String prefix,final String tipStr){
        CommonRequest request = new CommonRequest(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", mobilePhone);
        map.put("type", type);//type
        map.put("prefix", prefix.replace("+",""));

        Type requestType = new TypeToken<ResponseBaseResult>(){}.getType();
        request.requestByMap("/tools/authCode", map, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                try {
                    if (isSucceed) {
                        JSONObject jsonO = new JSONObject("" + responseResult.getData());
                        int autoCode = (int) jsonO.get("authCode");
                    }else {
                        Toast.makeText(context, tipStr, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, requestType);
    }
}
