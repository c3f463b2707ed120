/*
 * Holds the result of one update check (whether a red dot and prompt apply, the target version
 * code, a count and a description) and passes it between Android components through Parcelable.
 * writeToParcel and the Parcel constructor must handle the six fields in exactly the same order
 * and with the same types, or every later field is read wrongly.
 */
package com.tencent.moka.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 更新信息
 */
public class UpdateInfo implements Parcelable {
    private boolean forced;
    /**
     * Defaults to true, so an instance built without setEnabled still counts as enabled.
     * UpdateManager copies this value into the stored red-dot preference.
     */
    private boolean enabled = true;
    private boolean redDot;
    private int updateCount;
    private String desc; // 升级说明
    private int versionCode; // 版本值

    public UpdateInfo() {
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean getRedDot() {
        return redDot;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.forced ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.versionCode);
        dest.writeByte(!this.redDot ? (byte) 0 : (byte) 1);
        dest.writeInt(this.updateCount);
        dest.writeString(this.desc);
    }

    protected UpdateInfo(Parcel in) {
        this.forced = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.versionCode = in.readInt();
        this.redDot = in.readByte() != 0;
        this.updateCount = in.readInt();
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
