/*
 * One phone prefix record: id, prefix, ch, en and abbreviate strings. It is Serializable, so a
 * chosen entry can travel in an Intent.
 */
package com.torrarel.bean;

import java.io.Serializable;

public class UserGetPhonePrefixList implements Serializable {
    private String id;
    private String prefix;
    private String ch;
    private String en;
    private String abbreviate;

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCh() {
        return ch;
    }

    public String getEn() {
        return en;
    }

    public String getAbbreviate() {
        return abbreviate;
    }
}
