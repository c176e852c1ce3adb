/** Stand-in for the Weex SDK (not served by any registry): thrown when a module name is registered twice. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
