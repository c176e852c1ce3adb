/*
 * A balance plus a list of entries, each with title, amount and create text. The nested class is
 * named List, so inside this file List means this entry type, not java.util.List.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class UserGetMyFundBean {
    private String balance;
    private ArrayList<List> list;

    public String getBalance() {
        return balance;
    }

    public ArrayList<List> getList() {
        return list;
    }

    public static class List {
        private String title;
        private String amount;
        private String create;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreate() {
            return create;
        }
    }
}
