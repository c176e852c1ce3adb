/** Stand-in for the Weex SDK (not served by any registry): keeps the modules and the nav bar setter. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXException;

import java.util.HashMap;

public class WXSDKEngine {
    private static final HashMap<String, Class<? extends DestroyableModule>> modules = new HashMap<>();
    private static IActivityNavBarSetter navBarSetter;

    public static void initialize(Application application, InitConfig initConfig) {
    }

    public static boolean registerModule(String name, Class<? extends DestroyableModule> moduleClass) throws WXException {
        if (modules.containsKey(name)) {
            throw new WXException("Module " + name + " is already registered");
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        navBarSetter = setter;
    }

    /** What the renderer's navigator calls push/pop on. */
    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return navBarSetter;
    }

    public static abstract class DestroyableModule {
        public abstract void destroy();
    }
}
