/*
 * Keys under which UserInfoPreUtils stores each user value in its preferences file;
 * UserSettingPush holds a Boolean and the rest hold strings.
 */
package com.torrarel.sp;

public class Constants {
    public static final String UserId = "UserId";   //用户ID
    public static final String IMToken = "IMToken";
    public static final String Avatar = "avatar";
    public static final String Name = "Name";
    public static final String WechatName = "WechatName";
    public static final String PhoneNumber = "PhoneNumber";
    public static final String UseLanuage = "UseLanuage";
    public static final String UserPrefix = "UserPrefix";
    public static final String UserSettingPush = "UserSettingPush";
}
