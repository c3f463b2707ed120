/*
 * Describes the requesting client as 25 JCE fields tagged 0 to 24: platform, app and OS versions,
 * screen size, network type, device identifiers, CPU details, market and app ids, and several int
 * flags. The all-args constructor fills every field, writeTo emits them in ascending tag order,
 * and readFrom reads each one back by tag as optional. String fields are skipped on write when
 * null, while every int field is always written. Tag numbers, not field declaration order, define
 * the wire layout, so a new field needs a fresh tag used identically in both methods.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetPlatformConfRequest extends JceStruct {
    /**
     * Declaration order here differs from tag order; writeTo shows which tag each field maps to.
     */
    public int appid = 0;
    public String app_ver = "";
    public int check_inner = 0;
    public int debug = 0;
    public int err_rate = 0;
    public String idfa = "";
    public String imei = "";
    public String ip = "";
    public String lang = "";
    public String guid = "";
    public String device_id = "";
    public int height = 0;
    public String model = "";
    public String sub_model = "";
    public String native_ver = "";
    public String network_type = "";
    public String os_ver = "";
    public String platform = "";
    public String sence = "";
    public String uin = "";
    public int width = 0;
    public int num_of_cpu = 0; //cpu核数
    public int market_id = 0; //市场id
    public int freq_of_cpu = 0; //频率
    public String arch_of_cpu = ""; //架构

    public GetPlatformConfRequest() {
    }

    /**
     * Parameters arrive in tag order, not declaration order. native_version lands in native_ver
     * (tag 18), and the CPU count, frequency and architecture sit between sub_model and market_id,
     * so positional callers must follow this exact sequence.
     */
    public GetPlatformConfRequest(String platform, String app_ver, String os_ver, String lang, String uin, String sence, int width, int height, String network_type, int err_rate, String guid, String device_id, String model, String sub_model, int num_of_cpu, int freq_of_cpu, String arch_of_cpu, int market_id, String native_version, int appid, String imei, String idfa, int debug, String ip, int check_inner) {
        this.platform = platform;
        this.app_ver = app_ver;
        this.os_ver = os_ver;
        this.lang = lang;
        this.uin = uin;
        this.sence = sence;
        this.width = width;
        this.height = height;
        this.network_type = network_type;
        this.err_rate = err_rate;
        this.guid = guid;
        this.device_id = device_id;
        this.model = model;
        this.sub_model = sub_model;
        this.num_of_cpu = num_of_cpu;
        this.freq_of_cpu = freq_of_cpu;
        this.arch_of_cpu = arch_of_cpu;
        this.market_id = market_id;
        this.native_ver = native_version;
        this.appid = appid;
        this.imei = imei;
        this.idfa = idfa;
        this.debug = debug;
        this.ip = ip;
        this.check_inner = check_inner;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Each null string is skipped instead of written, so the receiver sees that tag as absent.
        // The int fields between them have no null state and are always emitted.
        if (this.platform != null) {
            out.write(this.platform, 0);
        }
        if (this.app_ver != null) {
            out.write(this.app_ver, 1);
        }
        if (this.os_ver != null) {
            out.write(this.os_ver, 2);
        }
        if (this.lang != null) {
            out.write(this.lang, 3);
        }
        if (this.uin != null) {
            out.write(this.uin, 4);
        }
        if (this.sence != null) {
            out.write(this.sence, 5);
        }
        // Width and height go out as tags 6 and 7 even when left at 0.
        out.write(this.width, 6);
        out.write(this.height, 7);
        if (this.network_type != null) {
            out.write(this.network_type, 8);
        }
        out.write(this.err_rate, 9);
        if (this.guid != null) {
            out.write(this.guid, 10);
        }
        if (this.device_id != null) {
            out.write(this.device_id, 11);
        }
        if (this.model != null) {
            out.write(this.model, 12);
        }
        if (this.sub_model != null) {
            out.write(this.sub_model, 13);
        }
        out.write(this.num_of_cpu, 14);
        out.write(this.freq_of_cpu, 15);
        if(this.arch_of_cpu != null) {
            out.write(this.arch_of_cpu, 16);
        }
        out.write(this.market_id, 17);
        if (this.native_ver != null) {
            out.write(this.native_ver, 18);
        }
        out.write(this.appid, 19);
        if (this.imei != null) {
            out.write(this.imei, 20);
        }
        if (this.idfa != null) {
            out.write(this.idfa, 21);
        }
        out.write(this.debug, 22);
        if (this.ip != null) {
            out.write(this.ip, 23);
        }
        out.write(this.check_inner, 24);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Every tag is read as optional. Strings come from readString, which takes no fallback, so
        // an absent string tag does not keep the "" default. Int reads pass the current value as
        // the fallback, so an absent int tag keeps it, 0 on a fresh instance.
        this.platform = in.readString(0, false);
        this.app_ver = in.readString(1, false);
        this.os_ver = in.readString(2, false);
        this.lang = in.readString(3, false);
        this.uin = in.readString(4, false);
        this.sence = in.readString(5, false);
        this.width = in.read(this.width, 6, false);
        this.height = in.read(this.height, 7, false);
        this.network_type = in.readString(8, false);
        this.err_rate = in.read(this.err_rate, 9, false);
        this.guid = in.readString(10, false);
        this.device_id = in.readString(11, false);
        this.model = in.readString(12, false);
        this.sub_model = in.readString(13, false);
        this.num_of_cpu = in.read(this.num_of_cpu, 14, false);
        this.freq_of_cpu = in.read(this.freq_of_cpu, 15, false);
        this.arch_of_cpu = in.readString(16, false);
        this.market_id = in.read(this.market_id, 17, false);
        this.native_ver = in.readString(18, false);
        this.appid = in.read(this.appid, 19, false);
        this.imei = in.readString(20, false);
        this.idfa = in.readString(21, false);
        this.debug = in.read(this.debug, 22, false);
        this.ip = in.readString(23, false);
        this.check_inner = in.read(this.check_inner, 24, false);
    }
}
