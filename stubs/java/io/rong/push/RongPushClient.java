/**
 * Stand-in for the RongCloud push client (not served by any registry): no push service here, so
 * registering Mi push does nothing.
 */
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
