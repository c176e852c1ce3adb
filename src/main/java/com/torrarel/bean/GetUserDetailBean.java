/*
 * Holds a text field and an int counter that reads 0 when absent.
 */
package com.torrarel.bean;

public class GetUserDetailBean {
    private String dataText;
    private int myReleaseNotComplete;

    public String getDataText() {
        return dataText;
    }

    public int getMyReleaseNotComplete() {
        return myReleaseNotComplete;
    }
}
