/*
 * Exposes a JS-callable openURL that opens a private chat for a JSON message carrying userId, name
 * and, on one path, avatar. With no stored user id it opens phone login instead; while isDataDone
 * is false it opens the edit.js Weex page with an online value of im,userId,name, which
 * UpdateUserInfoModule later splits to open the same chat. Activities start from the application
 * context, so each intent needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.torrarel.weexmodule;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.bean.UserIm;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEventModule extends WXSDKEngine.DestroyableModule {
    @JSMethod (uiThread = true)
    public void openURL(String msg) {
        LogUtils.i("IMEventModule:"+msg);

        if (TextUtils.isEmpty(UserInfoPreUtils.getInstance(RentingApplication.context).getUsetId())){
            // 登录
            Intent intent = new Intent(RentingApplication.context, PhoneLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RentingApplication.context.startActivity(intent);
        }else {
            if (!RentingApplication.isDataDone){
                try {
                    // Missing userId or name throws JSONException, which is caught below, so
                    // nothing opens.
                    JSONObject jsonObject=new JSONObject(msg);
                    Intent intent = new Intent(RentingApplication.context, WeexActicity.class);
                    intent.putExtra("LoadFile", "edit.js" );
                    intent.putExtra("title",RentingApplication.context.getString(R.string.a61));
                    intent.putExtra("online","im,"+jsonObject.getString("userId")+","+jsonObject.getString("name"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RentingApplication.context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                try {
                    JSONObject jsonObject=new JSONObject(msg);
                    UserIm im=new UserIm();
                    im.setId(jsonObject.getString("userId"));
                    im.setName(jsonObject.getString("name"));
                    // avatar is required only on this path; without it getString throws, the
                    // catch-all below swallows it, and no chat opens.
                    im.setIcon(jsonObject.getString("avatar"));


                    // The contact is saved through UserInfoPreUtils before the chat intent is
                    // built.
                    UserInfoPreUtils.getInstance(RentingApplication.context).addUserIm(im);
                    // Only the title is URL-encoded; the targetId goes in as given.
                    Uri  uri=Uri.parse("rong://com.torrarel/conversation/private?" +
                            "targetId="+im.getId() +
                            "&title="+Uri.encode(im.getName()));  // 聊天

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RentingApplication.context.startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void destroy() {

    }
}
