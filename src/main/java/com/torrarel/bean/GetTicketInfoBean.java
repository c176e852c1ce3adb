/*
 * Ticket details: image, name, price, start and end times, and a number. price is a float, so
 * amounts like 0.1 are held approximately. The class is Serializable, so it can be passed whole
 * between screens.
 */
package com.torrarel.bean;

import java.io.Serializable;

public class GetTicketInfoBean implements Serializable {
    private String ticketImg;
    private String ticketName;
    private float price;
    private String startTime;
    private String endTime;
    private int number;

    public String getTicketImg() {
        return ticketImg;
    }

    public String getTicketName() {
        return ticketName;
    }

    public float getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getNumber() {
        return number;
    }
}
