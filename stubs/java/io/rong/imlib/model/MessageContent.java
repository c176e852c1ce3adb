/**
 * Stand-in for the RongCloud IM message content (not served by any registry): the base of every
 * message's content (TextMessage, the app's MsgBean), carrying the sender's attached user info.
 * Nothing is encoded here, so a subclass implements nothing.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
