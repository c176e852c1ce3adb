/** Stand-in for the MagicWindow deep-link SDK (not served by any registry): the app-store link callback. */
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
