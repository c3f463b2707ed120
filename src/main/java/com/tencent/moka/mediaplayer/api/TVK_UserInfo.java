/*
 * A plain holder of one user's login details, with every string defaulting to empty and the login
 * type to OTHERS. Only the login type, uin, cookie, vuserId and wxOpenId have setters. getQQ and
 * getOauthConsumeKey are aliases of getUin and getOauthConsumerKey, and getUserId returns vuserId.
 */
package com.tencent.moka.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/** Who plays: the login ids and cookie the player sends with its requests and reports. */
public class TVK_UserInfo {

    public enum LOGINTYPE {
        LOGIN_QQ,
        LOGIN_WX,
        OTHERS
    }

    /**
     * The default is OTHERS, so getAccountId returns wxOpenId until the type is set to LOGIN_QQ.
     */
    private LOGINTYPE loginType = LOGINTYPE.OTHERS;
    /**
     * The strings start empty, so getters return "" and not null unless a setter stores null.
     */
    private String uin = "";
    private String loginCookie = "";
    private String vuserId = "";
    private String wxOpenId = "";
    private String openId = "";
    private String accessToken = "";
    private String oauthConsumerKey = "";
    private String pf = "";
    private String kpOpenId = "";
    private String kpAccessToken = "";
    private String loginToken = "";
    private String userName = "";
    private boolean vip = false;
    /**
     * The map is final and getExtraParams returns it itself, so callers add entries in place.
     */
    private final Map<String, String> extraParams = new HashMap<>();

    public LOGINTYPE getLoginType() {
        return loginType;
    }

    /**
     * A null type is stored as it is; getAccountId then returns wxOpenId, since only LOGIN_QQ
     * picks uin.
     */
    public void setLoginType(LOGINTYPE loginType) {
        this.loginType = loginType;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getQQ() {
        return uin;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public String getVuserId() {
        return vuserId;
    }

    public void setVuserId(String vuserId) {
        this.vuserId = vuserId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    /** The id of the active login: the QQ number for QQ, else the WeChat open id. */
    public String getAccountId() {
        return loginType == LOGINTYPE.LOGIN_QQ ? uin : wxOpenId;
    }

    public String getUserId() {
        return vuserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOauthConsumerKey() {
        return oauthConsumerKey;
    }

    public String getOauthConsumeKey() {
        return oauthConsumerKey;
    }

    public String getPf() {
        return pf;
    }

    public String getKpOpenId() {
        return kpOpenId;
    }

    public String getKpAccessToken() {
        return kpAccessToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public boolean isVip() {
        return vip;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
