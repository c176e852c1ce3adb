/*
 * Read-only record of one house listing: location, rent terms, rooms, description, images, subway
 * lines, tags and devices. Each choice comes as a display name plus its id: city/cityId,
 * district/districtId, rentType/rentTypeId and timeType/timeTypeId. There are no setters, so
 * callers only read.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class GetHouseInfo {
    private String id;
    private String city;
    private String district;
    private String cityId;
    private String districtId;
    private String address;
    /**
     * Coordinates are kept as strings, so callers must parse them before any map or distance use.
     */
    private String latitude;
    private String longitude;
    private ArrayList<Subways> subways;
    private ArrayList<Tags> tags;
    private String rentType;
    private String timeType;
    private String rentTypeId;
    private String timeTypeId;
    /**
     * floor through deposit are strings as well, so a missing value stays null rather than
     * defaulting to zero, and any arithmetic needs parsing first.
     */
    private String floor;
    private String bedroom;
    private String bathroom;
    private String area;
    private String rent;
    private String deposit;
    private String desc;
    private ArrayList<String> imgs;
    /**
     * devices reuses the facility shape, including its selection flags.
     */
    private ArrayList<HouseGetFacilityBean> devices;

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<Subways> getSubways() {
        return subways;
    }

    public ArrayList<Tags> getTags() {
        return tags;
    }

    public String getRentType() {
        return rentType;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getRentTypeId() {
        return rentTypeId;
    }

    public String getTimeTypeId() {
        return timeTypeId;
    }

    public String getFloor() {
        return floor;
    }

    public String getBedroom() {
        return bedroom;
    }

    public String getBathroom() {
        return bathroom;
    }

    public String getArea() {
        return area;
    }

    public String getRent() {
        return rent;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public ArrayList<HouseGetFacilityBean> getDevices() {
        return devices;
    }

    public static class Subways {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Tags {
        private String name;
        /**
         * isSelected is an int rather than a boolean, so callers compare it against a number.
         */
        private int isSelected;

        public String getName() {
            return name;
        }

        public int getIsSelected() {
            return isSelected;
        }
    }
}
