/*
 * Asks the most recently registered Weex activity to run openImg with msg parsed as an int, and
 * parks the JS callback in the static WeexActicity.callback for that activity to answer later.
 */
package com.torrarel.weexmodule;

import com.torrarel.RentingApplication;
import com.torrarel.activity.WeexActicity;
import com.torrarel.utils.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class PickerImageModule extends WXSDKEngine.DestroyableModule {
    @JSMethod (uiThread = true)
    public void openURL(String msg, JSCallback callback) {
        LogUtils.i("PickerImageModule:"+msg);
        // A non-numeric msg throws NumberFormatException, and an empty weexActicities list makes
        // the index -1.
        RentingApplication.weexActicities.get(RentingApplication.weexActicities.size()-1).openImg(Integer.valueOf(msg));
        WeexActicity.callback=callback;
    }

    @Override
    public void destroy() {

    }
}
