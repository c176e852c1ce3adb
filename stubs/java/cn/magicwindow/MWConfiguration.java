/** Stand-in for the MagicWindow deep-link SDK (not served by any registry): its set-up. */
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    public MWConfiguration(Context context) {
    }
}
