/*
 * One content entry with id, subject, image and detail URL; HomeIndexBean.Article inherits exactly
 * these fields.
 */
package com.torrarel.bean;

public class HomeMoreBean {
    private String id;
    private String subject;
    private String img;
    private String detailUrl;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getImg() {
        return img;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
