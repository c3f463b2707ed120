/*
 * Holds a WeChat login result: the one-time authorization code, the openId, access and refresh
 * tokens and scope with their times, and an inner vuid/vsession session with its expiry. isValid
 * checks that the four identity strings are present, and isExpired adds a clock check on top of
 * it. writeToParcel and the Parcel constructor carry the fields after the BaseAccount part in one
 * fixed order.
 */
package com.tencent.qqlive.modules.login.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WXUserAccount extends BaseAccount {

    /**
     * WXFastLoginManager.notifyLoginSuccess fills this from the SendAuth response code, and it is
     * the only field set there.
     */
    private String wxCode = null; // 微信授权码
    private String openId = ""; // 微信用户编号
    private String accessToken; // 调用凭证
    private String refreshToken; // 刷新refresh_token
    private String scope; // 授权范围
    /**
     * Defaults to 7,200,000 ms (two hours) until setExpiresIn or unparceling replaces it.
     */
    private long expiresIn = 7200 * 1000; // accessToken 接口调用凭证超时时间
    private long createTime; // 返回凭证(accessToken)的时间

    private String innerVuid; // 内部会话ID
    private String innerVsession; // 内部身份验证
    private long innerExpire; // 内部会话超时时间

    private boolean needUpgrade; // 是否需要升级

    public WXUserAccount() {
    }

    /**
     * Reads in the same order writeToParcel writes: openId, accessToken, refreshToken, scope, then
     * createTime before expiresIn, then the inner fields and the needUpgrade byte. A mismatch on
     * either side corrupts every later field.
     */
    protected WXUserAccount(Parcel source) {
        super(source);
        this.openId = source.readString();
        this.accessToken = source.readString();
        this.refreshToken = source.readString();
        this.scope = source.readString();
        this.createTime = source.readLong();
        this.expiresIn = source.readLong();
        this.innerVuid = source.readString();
        this.innerVsession = source.readString();
        this.innerExpire = source.readLong();
        this.needUpgrade = source.readByte() != 0;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String code) {
        this.wxCode = code;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * 校验用户账号字段是否合法
     */
    public boolean isValid() {
        // openId, accessToken, innerVuid and innerVsession must all be non-null and non-empty;
        // refreshToken, scope and wxCode are not checked.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(innerVuid)
                || TextUtils.isEmpty(innerVsession)) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前账号是否过期
     *
     * @return true:已过期,false:未过期
     */
    public boolean isExpired() {
        // Expired when invalid, or once createTime + innerExpire is at or before now, so the end
        // instant itself already counts as expired. For example, createTime 10,000 and innerExpire
        // 5,000 give 15,000: live at 14,999 and expired at 15,000.
        if (!isValid() || createTime + innerExpire - System.currentTimeMillis() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "WXUserAccount [wxCode=" + wxCode + "nickName="
                + nickName
                + ",headImgUrl="
                + headImgUrl + ",openId=" + openId + ", accessToken=" + accessToken + ", refreshToken=" + refreshToken
                + ", scope=" + scope + ", createTime=" + createTime + ", expiresIn=" + expiresIn + ", innerVuid=" + innerVuid
                + ", innerVsession=" + innerVsession + ", innerExpire=" + innerExpire + ", needUpgrade="
                + needUpgrade + "]";
    }

    public String getInnerVuid() {
        return innerVuid;
    }

    public void setInnerVuid(String innerVuid) {
        this.innerVuid = innerVuid;
    }

    public String getInnerVsession() {
        return innerVsession;
    }

    public void setInnerVsession(String innerVsession) {
        this.innerVsession = innerVsession;
    }

    public long getInnerExpire() {
        return innerExpire;
    }

    public void setInnerExpire(long innerExpire) {
        this.innerExpire = innerExpire;
    }

    /**
     * Rebuilds accounts through the Parcel constructor when a WXUserAccount is unparceled.
     */
    public static final Parcelable.Creator<WXUserAccount> CREATOR = new Parcelable.Creator() {

        @Override
        public WXUserAccount[] newArray(int arg0) {
            return new WXUserAccount[arg0];
        }

        @Override
        public WXUserAccount createFromParcel(Parcel arg0) {
            return new WXUserAccount(arg0);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data goes first so that super(source) reads it back before the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.openId);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeString(this.scope);
        dest.writeLong(this.createTime);
        dest.writeLong(this.expiresIn);
        dest.writeString(this.innerVuid);
        dest.writeString(this.innerVsession);
        dest.writeLong(this.innerExpire);
        dest.writeByte((byte) (this.needUpgrade ? 1 : 0));
    }
}
