/*
 * Holds one list of GetMyHouseReleaseBean items, which stays null until setList is called.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class GetMyHouseList {
    private ArrayList<GetMyHouseReleaseBean> list;

    public ArrayList<GetMyHouseReleaseBean> getList() {
        return list;
    }

    public void setList(ArrayList<GetMyHouseReleaseBean> list) {
        this.list = list;
    }
}
