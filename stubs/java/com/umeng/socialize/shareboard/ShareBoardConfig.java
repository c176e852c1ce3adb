/** Stand-in for the Umeng share SDK (not served by any registry): the board's title and cancel text. */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public String titleText;
    public String cancelButtonText;

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }
}
