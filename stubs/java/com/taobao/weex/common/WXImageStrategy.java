/** Stand-in for the Weex SDK (not served by any registry): image loading options (none used). */
package com.taobao.weex.common;

public class WXImageStrategy {
}
