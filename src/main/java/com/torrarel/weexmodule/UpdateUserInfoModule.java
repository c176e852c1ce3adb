/*
 * Receives a JSON message from JS, opens login if no user id is stored, and otherwise picks the
 * next screen from its online field: qianyue, fabuhouse, a value containing im, or anything else.
 * After a successful start it drops the last entry of RentingApplication.weexActicities, the list
 * other modules read from its end. Any failure, including a missing key, is caught and only
 * printed.
 */
package com.torrarel.weexmodule;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrarel.RentingApplication;
import com.torrarel.activity.house.HouseDesActivity;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.qianyue.QianYueActivity;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

import org.json.JSONObject;

public class UpdateUserInfoModule extends WXSDKEngine.DestroyableModule {
    @JSMethod (uiThread = true)
    public void openURL(String msg) {
        LogUtils.i("UpdateUserInfoModule:"+msg);

        if (TextUtils.isEmpty(UserInfoPreUtils.getInstance(RentingApplication.context).getUsetId())){
            // 登录
            Intent intent = new Intent(RentingApplication.context, PhoneLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RentingApplication.context.startActivity(intent);
        }else {
          try {
              JSONObject jsonObject=new JSONObject(msg);

              // getString throws on a missing online key, so every message must carry it; the
              // exception lands in the catch below.
              if (jsonObject.getString("online").equals("qianyue")){
                  Intent intent = new Intent(RentingApplication.context, QianYueActivity.class);
                  intent.putExtra("houseId",jsonObject.getString("houseId"));
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  RentingApplication.context.startActivity(intent);
              }else if (jsonObject.getString("online").equals("fabuhouse")){
                  Intent intent = new Intent(RentingApplication.context, HouseDesActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // A fabuhouse message must carry both introduce and houseId, since getString
                  // throws on an absent key; an empty houseId opens the screen without the id and
                  // isUpdate extras.
                  if (jsonObject.getString("introduce")!=null){
                      intent.putExtra("personalDesc",jsonObject.getString("introduce"));
                  }
                  if (jsonObject.getString("houseId")!=null&&jsonObject.getString("houseId").length()>0){
                      intent.putExtra("id",jsonObject.getString("houseId"));
                      intent.putExtra("isUpdate",1);
                  }
                  RentingApplication.context.startActivity(intent);
              }else if (jsonObject.getString("online").contains("im")){
                  // online 格式: im,userId,name
                  String[] userMsg=jsonObject.getString("online").split(",",3);
                  // userMsg[1] is the userId and userMsg[2] the name, commas in it kept. Fewer than
                  // three comma parts throws, and the exception is caught below.
                  Uri uri=Uri.parse("rong://com.torrarel/conversation/private?" +
                          "targetId="+userMsg[1] +
                          "&title="+Uri.encode(userMsg[2]));  // 聊天
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  RentingApplication.context.startActivity(intent);
              }else {
                  // Reached for any online value that is neither qianyue nor fabuhouse and does
                  // not contain im; the im test is a substring match, so for example imx also
                  // takes the chat branch.
                  Intent intent = new Intent(RentingApplication.context, MyFaBuHouseActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  RentingApplication.context.startActivity(intent);
              }
              // Runs only after a branch started its activity without throwing. With an empty list
              // the index is -1 and the exception is caught, but by then the activity has already
              // started.
              RentingApplication.weexActicities.remove(RentingApplication.weexActicities.size()-1);
          }catch (Exception e){
              e.printStackTrace();
          }

        }
    }

    @Override
    public void destroy() {

    }
}
