/*
 * One facility with id, name and icon. It carries two selection markers: the public boolean
 * isSelect, and the int isSelected, which has the class's only setter.
 */
package com.torrarel.bean;

public class HouseGetFacilityBean {
    public boolean isSelect;

    private String id;
    private String name;
    private String icon;
    private int isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
