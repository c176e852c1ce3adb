/*
 * Server addresses: one API base and two page bases, followed by endpoint paths relative to the
 * API base. CommonRequest.requestByMap joins any path that lacks an http or https scheme onto
 * BaseURL.
 */
package com.torrarel.sp;

/**
 * 地址相关
 */
public class HttpConstants {
    /**
     * Has no trailing slash, while every path below starts with one, so joining them gives exactly
     * one slash between base and path.
     */
    public static final String BaseURL = "https://www.rental-site.example/api";
    /**
     * Unlike BaseURL, these two end with a slash, so a path appended to them should not begin with
     * one.
     */
    public static final String BaseH5URL = "https://www.rental-site.example/";
    public static final String ShareH5URL = "https://www.rental-site.example/";

    /**
     * Each path names an area and an action under user, house, home or tools. When passed to
     * requestByMap, each is sent as a form POST.
     */
    public static final String UserLogin = "/user/login";
    public static final String userRetrievePwd = "/user/retrievePwd";
    public static final String updatePwd = "/user/updatePwd";
    public static final String userGetPhonePrefixList = "/user/getPhonePrefixList";
    public static final String UserRegister = "/user/register";
    public static final String AuthCode = "/tools/authCode";
    /**
     * Constant names do not always match their paths: HomeIndex is /home/index but QAInfo is
     * /home/getBottomInfo, so callers must use the constant rather than a path guessed from its
     * name.
     */
    public static final String HomeIndex = "/home/index";
    public static final String houseGetHouseInfo = "/house/getHouseInfo";
    public static final String houseClose = "/house/operationClose";
    public static final String houseOpen = "/house/operationOpen";
    public static final String houseUpdate = "/house/update";
    public static final String houseAdd = "/house/add";
    public static final String houseDelete = "/house/delete";
    public static final String toolsGetToken = "/tools/getToken";
    public static final String QAInfo = "/home/getBottomInfo";
    public static final String bindPhone = "/user/bindingPhone";
    public static final String bindWX = "/user/bindingWx";
    public static final String getUserInfo = "/user/getUserInfo";
    public static final String getUserIsRelease = "/house/getUserIsRelease";
    public static final String getUserDetail = "/user/getUserDetail";
    public static final String houseGetMyHouseRelease = "/house/getMyHouseRelease";
    public static final String houseGetHouseConfig = "/house/getHouseConfig";
    public static final String houseGetMyApply = "/house/getMyApply";
    public static final String houseMore = "/home/more";
    public static final String getRecordList = "/user/getRecordList";
    public static final String houseSubmitAuthInfo = "/house/submitAuthInfo";
    public static final String houseReleaseState = "/user/houseReleaseState";
    public static final String userGetMyFund = "/user/getMyFund";
    public static final String houseOperationApply = "/house/operationApply";
    public static final String houseOperationEvaluate = "/house/operationEvaluate";
    public static final String houseOperationReject = "/house/operationReject";
    public static final String houseOperationReturnDeposit = "/house/operationReturnDeposit";
    public static final String BindEmail = "/user/updateEmail";
    public static final String versionInfo = "/tools/versionInfo";
    public static final String houseConfirmApply = "/house/confirmApply";
    /**
     * Differs from houseOperationApply only in area, /home versus /house, so the two are separate
     * endpoints.
     */
    public static final String homeOperationApply = "/home/operationApply";
    public static final String houseShareLog = "/house/shareLog";
    public static final String toolsGetCharge = "/tools/getCharge";
    public static final String changeLanguage = "/user/operationChangeLang";
    public static final String housedeleteApply = "/house/deleteApply";
    public static final String houseGetReturnDepositMsg = "/house/getReturnDepositMsg";
    public static final String applyReturnDeposit = "/house/applyReturnDeposit";
    public static final String userTixiao = "/user/operationWithdrawals";
    public static final String userGetCard = "/user/getCard";
    public static final String userAddCard = "/user/addCard";
    public static final String userOperTionReport = "/user/operationReport";
    public static final String userOperationOpinion = "/user/operationOpinion";
    public static final String homeGetTicketInfo = "/home/getTicketInfo";
    public static final String usergetCoupon = "/user/getCoupon";

}
