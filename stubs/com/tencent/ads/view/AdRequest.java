package com.tencent.ads.view;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the closed ad SDK (com.tencent.ads): what an ad is asked for. */
public class AdRequest {

    private final Map<String, Object> values = new HashMap<>();

    public AdRequest(String vid, String cid, int adType) {
        values.put("vid", vid);
        values.put("cid", cid);
        values.put("adType", adType);
    }

    public void setUin(String uin) {
        values.put("uin", uin);
    }

    public void setLoginCookie(String cookie) {
        values.put("cookie", cookie);
    }

    public void setFmt(String fmt) {
        values.put("fmt", fmt);
    }

    public void setMid(String mid) {
        values.put("mid", mid);
    }

    public void setSdtfrom(String sdtfrom) {
        values.put("sdtfrom", sdtfrom);
    }

    public void setPlatform(String platform) {
        values.put("platform", platform);
    }

    public void setGuid(String guid) {
        values.put("guid", guid);
    }

    public void setRequestInfoMap(Map<String, String> map) {
        values.put("requestInfo", map);
    }

    public void setAppInfoMap(Map<String, String> map) {
        values.put("appInfo", map);
    }

    public void setReportInfoMap(Map<String, String> map) {
        values.put("reportInfo", map);
    }

    public void setPlayMode(String mode) {
        values.put("playMode", mode);
    }

    public void setLive(int live) {
        values.put("live", live);
    }

    public void setCache(boolean cache) {
        values.put("cache", cache);
    }

    public void setVideoDura(long duration) {
        values.put("duration", duration);
    }

    public void setPu(int pu) {
        values.put("pu", pu);
    }

    public String getVid() {
        return (String) values.get("vid");
    }
}
