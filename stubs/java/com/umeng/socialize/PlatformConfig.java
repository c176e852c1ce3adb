/** Stand-in for the Umeng share SDK (not served by any registry): platform keys, not needed by the plain share. */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
