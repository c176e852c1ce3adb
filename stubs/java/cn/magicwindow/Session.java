/** Stand-in for the MagicWindow deep-link SDK (not served by any registry): session statistics, not kept. */
package cn.magicwindow;

import android.content.Context;

public class Session {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
