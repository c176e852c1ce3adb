/*
 * Routes a JS request whose msg is a house id. With no stored user id it opens phone login; with
 * isDataDone true it opens QianYueActivity directly; otherwise it opens the edit.js Weex page with
 * online set to qianyue and the house id, the value UpdateUserInfoModule branches on to open
 * QianYueActivity afterwards.
 */
package com.torrarel.weexmodule;

import android.content.Intent;
import android.text.TextUtils;

import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.qianyue.QianYueActivity;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

public class SignOnlineModule extends WXSDKEngine.DestroyableModule {
    @JSMethod (uiThread = true)
    public void openURL(String msg) {
        LogUtils.i("SignOnlineModule:"+msg);

        // TextUtils.isEmpty is true for both null and empty, so either counts as logged out.
        if (TextUtils.isEmpty(UserInfoPreUtils.getInstance(RentingApplication.context).getUsetId())){
            // 登录
            Intent intent = new Intent(RentingApplication.context, PhoneLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RentingApplication.context.startActivity(intent);
        }else {
            if (RentingApplication.isDataDone){
                Intent intent = new Intent(RentingApplication.context,QianYueActivity.class);
                // msg is passed through unparsed as the houseId extra.
                intent.putExtra("houseId",msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RentingApplication.context.startActivity(intent);
            }else {
                //核实信息
                Intent intent1 = new Intent(RentingApplication.context, WeexActicity.class);
                intent1.putExtra("LoadFile", "edit.js" );
                intent1.putExtra("title",RentingApplication.context.getString(R.string.a61));
                intent1.putExtra("online","qianyue");
                intent1.putExtra("houseId",msg);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RentingApplication.context.startActivity(intent1);
            }
        }
    }

    @Override
    public void destroy() {

    }
}
