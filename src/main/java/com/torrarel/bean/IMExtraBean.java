/*
 * A user's id, avatar and name, all strings, read-only with no setters.
 */
package com.torrarel.bean;

public class IMExtraBean {
    private String id;
    private String avatar;
    private String name;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }
}
