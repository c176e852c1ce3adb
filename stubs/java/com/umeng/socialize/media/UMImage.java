/** Stand-in for the Umeng share SDK (not served by any registry): a thumbnail, unused by the plain text share. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
