/*
 * Holds the uptoken string list, which stays null when absent.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class TokenBean {
    private ArrayList<String> uptoken;

    public ArrayList<String> getUptoken() {
        return uptoken;
    }
}
