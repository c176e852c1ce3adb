/*
 * A house id with its tag names and image strings; both lists stay null when absent.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class ShareHouseInfo {
    private String id;
    private ArrayList<String> tags;
    private ArrayList<String> imgs;

    public String getId() {
        return id;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }
}
