/*
 * One of the user's own applications: its id, the int codes status, buttonStatus and
 * isOperationDelete, the deposit, the stay times, and the house applied for. HouseInfo bundles
 * that house with a user's id, avatar, name and languages.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class HouseGetMyApplyBean {
    private String applyId;
    private int status;
    private int buttonStatus;
    private int isOperationDelete;
    /**
     * occupyTime and quitTime use the same names that QianYueActivity posts to
     * /house/operationApply; like deposit, they are plain strings.
     */
    private String deposit;
    private String occupyTime;
    private String quitTime;
    private HouseInfo houseInfo;

    public String getApplyId() {
        return applyId;
    }

    public int getStatus() {
        return status;
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    public int getIsOperationDelete() {
        return isOperationDelete;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getOccupyTime() {
        return occupyTime;
    }

    public String getQuitTime() {
        return quitTime;
    }

    public HouseInfo getHouseInfo() {
        return houseInfo;
    }

    public static class HouseInfo {
        private String houseId;
        private String userId;
        private String avatar;
        private String name;
        private ArrayList<String> language;
        private String rent;
        private String address;
        /**
         * tags here are plain strings, unlike GetHouseInfo.Tags, which add a selection flag.
         */
        private ArrayList<String> tags;
        private ArrayList<String> imgs;

        public String getHouseId() {
            return houseId;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public ArrayList<String> getLanguage() {
            return language;
        }

        public String getRent() {
            return rent;
        }

        public String getAddress() {
            return address;
        }

        public ArrayList<String> getTags() {
            return tags;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }
    }
}
