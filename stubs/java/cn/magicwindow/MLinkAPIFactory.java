/** Stand-in for the MagicWindow deep-link SDK (not served by any registry): no routes, no app-store link. */
package cn.magicwindow;

import android.content.Context;
import android.net.Uri;

import cn.magicwindow.mlink.YYBCallback;

public class MLinkAPIFactory {
    public static MLinkAPIFactory createAPI(Context context) {
        return new MLinkAPIFactory();
    }

    public void router(Context context, Uri uri) {
    }

    public void checkYYB(Context context, YYBCallback callback) {
        callback.onFailed(context);
    }
}
