/*
 * Read-only profile data: avatar, name, introduce and mail, all strings that stay null when
 * absent.
 */
package com.torrarel.bean;

public class GetUserInfoBean {
    private String avatar;
    private String name;
    private String introduce;
    private String mail;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getMail() {
        return mail;
    }
}
