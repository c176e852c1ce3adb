/*
 * Opens MainActivity from JS, with msg only logged; FLAG_ACTIVITY_NEW_TASK is needed because the
 * start comes from the application context.
 */
package com.torrarel.weexmodule;

import android.content.Intent;

import com.torrarel.RentingApplication;
import com.torrarel.activity.MainActivity;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

public class NavigationToRootModule extends WXSDKEngine.DestroyableModule {
    @JSMethod (uiThread = true)
    public void openURL(String msg) {
        LogUtils.i("NavigationToRootModule:"+msg);

        // No extras are passed, so the started screen does not depend on msg.
        Intent intent = new Intent(RentingApplication.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RentingApplication.context.startActivity(intent);

    }

    @Override
    public void destroy() {

    }
}
