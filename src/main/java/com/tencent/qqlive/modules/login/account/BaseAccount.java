package com.tencent.qqlive.modules.login.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the QQ, WeChat and inner accounts: the display nick name and head image that each
 * platform's login answer carries. Subclasses parcel their own fields after these.
 */
public abstract class BaseAccount implements Parcelable {
    protected String nickName;
    protected String headImgUrl;

    public BaseAccount() {
    }

    protected BaseAccount(Parcel source) {
        this.nickName = source.readString();
        this.headImgUrl = source.readString();
    }

    public String getNickNameText() {
        return nickName;
    }

    public void setNickNameText(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeString(this.headImgUrl);
    }
}
