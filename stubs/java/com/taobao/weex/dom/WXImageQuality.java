/** Stand-in for the Weex SDK (not served by any registry): image quality (no value used). */
package com.taobao.weex.dom;

public enum WXImageQuality {
}
