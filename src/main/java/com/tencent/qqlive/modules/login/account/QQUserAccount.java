/*
 * Holds a QQ login session: the openId and accessToken pair, the uin with its sKey and lsKey
 * tickets, and a separate inner vuid/vsession ticket with its own create and expire times. Plain
 * getters and setters fill it. isLoggedIn, isExpired, hasInnerSession and isInnerSessionExpired
 * work out login state from those fields and the current clock. It travels as a Parcelable:
 * writeToParcel and the Parcel constructor store the fields after the BaseAccount part in one
 * fixed order.
 */
package com.tencent.qqlive.modules.login.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqlive.modules.login.LoginConfig;

public class QQUserAccount extends BaseAccount implements Cloneable {

    /**
     * openId and uin start as empty strings rather than null; the other strings start null.
     */
    private String openId = "";
    private String accessToken;
    private String expiresIn;
    private String uin = "";
    private String nickName;
    private String lsKey;
    private String sKey;
    private String accessKey;

    // 内部票据
    private String innerVuid;
    private String innerVsession;
    private long innerCreateTime;
    private long innerExpire;

    // 是否需要更新票据
    private boolean needUpgrade;

    /**
     * A millisecond time that isExpired compares against System.currentTimeMillis(); the 47-hour
     * sKey window is counted from it.
     */
    private long sKeyTime;

    public QQUserAccount() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the BaseAccount part;
     * reordering or adding a field on one side only shifts every later read. needUpgrade travels
     * as one byte, and any nonzero value means true.
     */
    protected QQUserAccount(Parcel source) {
        super(source);
        this.openId = source.readString();
        this.accessToken = source.readString();
        this.expiresIn = source.readString();
        this.uin = source.readString();
        this.nickName = source.readString();
        this.lsKey = source.readString();
        sKey = source.readString();
        this.accessKey = source.readString();
        this.innerVuid = source.readString();
        this.innerVsession = source.readString();
        this.innerCreateTime = source.readLong();
        this.innerExpire = source.readLong();
        this.needUpgrade = source.readByte() != 0;
        this.sKeyTime = source.readLong();
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public String getUin() {
        // Never returns null: a null uin, which setUin allows, comes back as an empty string.
        return uin == null ? "" : uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLsKey() {
        return lsKey;
    }

    public void setLsKey(String lsKey) {
        this.lsKey = lsKey;
    }

    public String getSKey() {
        return sKey;
    }

    public void setSKey(String sKey) {
        this.sKey = sKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Account isLoggedIn
     * @return 是否已登录
     */
    public boolean isLoggedIn() {
        // The global LoginConfig flag decides which tickets count: when it is false, a non-empty
        // openId and accessToken are enough; when it is true, uin, sKey and lsKey must all be
        // non-empty. TextUtils.isEmpty treats null and empty alike.
        if (!LoginConfig.isLoggedIn()) {
            return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
        } else {
            return !TextUtils.isEmpty(uin) && !TextUtils.isEmpty(sKey) && !TextUtils.isEmpty(lsKey);
        }
    }

    public boolean hasInnerSession(){
    	return (!TextUtils.isEmpty(innerVuid) && !TextUtils.isEmpty(innerVsession));
    }

    @Override
    public String toString() {
        return "QQUserAccount [openId=" + openId + ", accessToken=" + accessToken + ", expiresIn=" + expiresIn
                +  ",uin=" + uin + ", needUpgrade=" + needUpgrade
                + ", lsKey=" + lsKey + ", sKey=" + sKey + ", sKeyTime=" + sKeyTime +
				", innerVuid=" + innerVuid + ", innerVsession=" + innerVsession
                + ", innerCreateTime=" + innerCreateTime + ", innerExpire=" + innerExpire +
                "]";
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

    public long getInnerCreateTime() {
        return innerCreateTime;
    }

    public void setInnerCreateTime(long innerCreateTime) {
        this.innerCreateTime = innerCreateTime;
    }

    public long getInnerExpire() {
        return innerExpire;
    }

    public void setInnerExpire(long innerExpire) {
        this.innerExpire = innerExpire;
    }


    public long getSKeyTime() {
        return sKeyTime;
    }

    public void setSKeyTime(long sKeyTime) {
        this.sKeyTime = sKeyTime;
    }

    /**
     * Account isExpired
     * @return 是否过期
     */
    public boolean isExpired() {
        // Expired when not logged in, or when more than 47 hours (169,200,000 ms, which fits in an
        // int) have passed since sKeyTime. With sKeyTime left at 0, any current clock is far past
        // that window, so the account reads as expired.
        return !isLoggedIn() || System.currentTimeMillis() - sKeyTime > 47 * 60 * 60 * 1000;  // 47小时
    }

    /**
     *
     * @return 内部会话是否过期
     */
    public boolean isInnerSessionExpired() {
        // Only an account that holds an inner session can be expired; without one this returns
        // false.
        if(hasInnerSession()){

            if(innerCreateTime > 0 && innerExpire > 0){
                // Valid while innerCreateTime + innerExpire is still after now: created at 1,000
                // with expire 500, it is live at 1,400 and expired from 1,500 on.
                return !(innerCreateTime + innerExpire > System.currentTimeMillis());
            }

            return true;    // 没有创建时间/过期时间，认为是过期

        }

        return false;
    }

	/**
	 * Rebuilds accounts through the Parcel constructor when a QQUserAccount is unparceled.
	 */
	public static final Parcelable.Creator<QQUserAccount> CREATOR = new Parcelable.Creator() {

		@Override
		public QQUserAccount[] newArray(int arg0) {
			return new QQUserAccount[arg0];
		}

		@Override
		public QQUserAccount createFromParcel(Parcel arg0) {
			return new QQUserAccount(arg0);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class part is written first, matching super(source) in the constructor; the
		// writes below must keep the same order as the reads there.
		super.writeToParcel(dest, flags);
        dest.writeString(this.openId);
        dest.writeString(this.accessToken);
        dest.writeString(this.expiresIn);
        dest.writeString(this.uin);
        dest.writeString(this.nickName);
        dest.writeString(this.lsKey);
        dest.writeString(this.sKey);
        dest.writeString(this.accessKey);
        dest.writeString(this.innerVuid);
        dest.writeString(this.innerVsession);
        dest.writeLong(this.innerCreateTime);
        dest.writeLong(this.innerExpire);
        dest.writeByte((byte) (this.needUpgrade ? 1 : 0));
        dest.writeLong(this.sKeyTime);
	}
}
