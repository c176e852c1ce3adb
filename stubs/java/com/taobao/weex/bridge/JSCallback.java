/** Stand-in for the Weex SDK (not served by any registry): a module's answer back to the page. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
