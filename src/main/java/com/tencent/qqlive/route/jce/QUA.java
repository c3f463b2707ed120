package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The client's device, version and network, sent in every request head.
 */
public final class QUA extends JceStruct {
    static ExtentData cache_extentData = new ExtentData();

    public String platformVersion = "";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int versionCode = 0;
    public String versionName = "";
    public int platform = 0;
    public int markerId = 0;
    public int networkMode = 0;
    public String imei = "";
    public String imsi = "";
    public int densityDpi = 0;
    public String channelId = "";
    public String omgId = "";
    public ExtentData extentData = null;
    public String deviceId = "";
    public String deviceModel = "";
    public int deviceType = 0;
    public String mac = "";

    public QUA() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.platformVersion = _is.readString(0, false);
        this.screenWidth = _is.read(this.screenWidth, 1, false);
        this.screenHeight = _is.read(this.screenHeight, 2, false);
        this.versionCode = _is.read(this.versionCode, 3, false);
        this.versionName = _is.readString(4, false);
        this.platform = _is.read(this.platform, 5, false);
        this.markerId = _is.read(this.markerId, 6, false);
        this.networkMode = _is.read(this.networkMode, 7, false);
        this.imei = _is.readString(8, false);
        this.imsi = _is.readString(9, false);
        this.densityDpi = _is.read(this.densityDpi, 10, false);
        this.channelId = _is.readString(11, false);
        this.omgId = _is.readString(12, false);
        this.extentData = (ExtentData) _is.read(cache_extentData, 13, false);
        this.deviceId = _is.readString(14, false);
        this.deviceModel = _is.readString(15, false);
        this.deviceType = _is.read(this.deviceType, 16, false);
        this.mac = _is.readString(17, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.platformVersion != null) {
            _os.write(this.platformVersion, 0);
        }
        _os.write(this.screenWidth, 1);
        _os.write(this.screenHeight, 2);
        _os.write(this.versionCode, 3);
        if (this.versionName != null) {
            _os.write(this.versionName, 4);
        }
        _os.write(this.platform, 5);
        _os.write(this.markerId, 6);
        _os.write(this.networkMode, 7);
        if (this.imei != null) {
            _os.write(this.imei, 8);
        }
        if (this.imsi != null) {
            _os.write(this.imsi, 9);
        }
        _os.write(this.densityDpi, 10);
        if (this.channelId != null) {
            _os.write(this.channelId, 11);
        }
        if (this.omgId != null) {
            _os.write(this.omgId, 12);
        }
        if (this.extentData != null) {
            _os.write(this.extentData, 13);
        }
        if (this.deviceId != null) {
            _os.write(this.deviceId, 14);
        }
        if (this.deviceModel != null) {
            _os.write(this.deviceModel, 15);
        }
        _os.write(this.deviceType, 16);
        if (this.mac != null) {
            _os.write(this.mac, 17);
        }
    }
}
