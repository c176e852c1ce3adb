/** Stand-in for the Umeng share SDK's WeChat callback screen (not served by any registry): a plain activity. */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
