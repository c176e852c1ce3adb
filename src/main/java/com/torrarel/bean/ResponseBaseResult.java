/*
 * Common wrapper for server replies: ret marks success, msg carries the message, and data holds
 * the payload typed by T.
 */
package com.torrarel.bean;

public class ResponseBaseResult<T> {
    private boolean ret;
    private String msg;
    private T data;

    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
