/** Stand-in for the Weex SDK (not served by any registry): render modes. */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
