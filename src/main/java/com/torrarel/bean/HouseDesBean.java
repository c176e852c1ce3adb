/*
 * Carries a house listing's details as public fields. Every scalar, including rent, area and
 * coordinates, is kept as a String, and the amenity, subway, tag and image collections are
 * string-to-string maps. Serializable lets the whole object travel in an Intent extra or Bundle.
 */
package com.torrarel.bean;

import java.io.Serializable;
import java.util.HashMap;

public class HouseDesBean implements Serializable{

    public String cityId; //城市id
    public String districtId; //城区id
    public String address; //地址
    public String rent; //租金
    public String deposit;//押金
    public String rentTypeId; //是否整租
    public String timeTypeId; //短租还是长租
    public String floor;  //楼层
    public String area; //面积
    public String desc; //房源介绍
    public String personalDesc; //个人描述
    public String longitude;
    public String latitude;

    /**
     * These maps stay null unless filled, so readers must check before iterating.
     */
    public HashMap<String,String> devices;
    public HashMap<String,String> subways;
    public HashMap<String,String> tags;
    public HashMap<String, String> imgs;

    public String bedroom;
    public String bathroom;

}
