/*
 * Option lists for house forms. type and time share the id/name Type shape, cities nest through
 * CityList, and there are also plain tag names and facility entries.
 */
package com.torrarel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHouseConfigBean {
    private ArrayList<Type> type;
    private ArrayList<Type> time;
    private ArrayList<String> houseTag;
    private ArrayList<CityList> city;
    private ArrayList<HouseGetFacilityBean> facilitys;

    public ArrayList<Type> getType() {
        return type;
    }

    public ArrayList<Type> getTime() {
        return time;
    }

    public ArrayList<String> getHouseTag() {
        return houseTag;
    }

    public ArrayList<CityList> getCity() {
        return city;
    }

    public ArrayList<HouseGetFacilityBean> getFacilitys() {
        return facilitys;
    }

    public static class Type implements Serializable {
        /**
         * isSelect is a public mutable flag with no accessor, kept apart from the read-only id and
         * name.
         */
        public boolean isSelect;

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class CityList {
        private String id;
        private String name;
        /**
         * CityList nests itself: item holds child entries of the same shape, each with its own
         * item and subway lists.
         */
        private ArrayList<CityList> item;
        private ArrayList<Type> subway;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<CityList> getItem() {
            return item;
        }

        public ArrayList<Type> getSubway() {
            return subway;
        }
    }
}
