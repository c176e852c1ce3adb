/*
 * Read-only holder for three strings: describe, code and img. It has no setters, so only
 * reflection can fill them.
 */
package com.torrarel.bean;

public class YouhuiTicketBean {
    private String describe;
    private String code;
    private String img;

    public String getDescribe() {
        return describe;
    }

    public String getCode() {
        return code;
    }

    public String getImg() {
        return img;
    }
}
