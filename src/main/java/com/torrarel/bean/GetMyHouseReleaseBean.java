/*
 * One of the user's published houses, with its list state and the applications made for it.
 * status, houseStatus, isOperation and isOperationDelete are int codes read by callers, and each
 * reads 0 when absent. Each ApplyList entry describes one applicant and the stay they asked for.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class GetMyHouseReleaseBean {
    private String id;
    private String create;
    private String rent;
    private String address;
    private int status;
    private String authPay;
    private int houseStatus;
    private int isOperation;
    private int isOperationDelete;
    /**
     * imgs and applyList stay null rather than empty when the data lacks them, so callers must
     * check before iterating.
     */
    private ArrayList<String> imgs;
    private ArrayList<ApplyList> applyList;

    public String getId() {
        return id;
    }

    public String getCreate() {
        return create;
    }

    public String getRent() {
        return rent;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public String getAuthPay() {
        return authPay;
    }

    public int getHouseStatus() {
        return houseStatus;
    }

    public int getIsOperation() {
        return isOperation;
    }

    public int getIsOperationDelete() {
        return isOperationDelete;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public ArrayList<ApplyList> getApplyList() {
        return applyList;
    }

    public static class ApplyList {
        /**
         * Each entry carries both applyId and houseId, so it can be acted on without the enclosing
         * object.
         */
        private String applyId;
        private String houseId;
        private String userId;
        private String avatar;
        private String gender;
        private String name;
        private ArrayList<String> language;
        private String loginTime;
        private String deposit;
        private String occupyTime;
        private String quitTime;
        /**
         * The applicant's own status is separate from the house's status field above.
         */
        private int status;

        public String getApplyId() {
            return applyId;
        }

        public String getHouseId() {
            return houseId;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public String getName() {
            return name;
        }

        public ArrayList<String> getLanguage() {
            return language;
        }

        public String getLoginTime() {
            return loginTime;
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

        public int getStatus() {
            return status;
        }
    }
}
