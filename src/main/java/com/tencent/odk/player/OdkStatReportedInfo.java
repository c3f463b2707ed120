package com.tencent.odk.player;

/** Which stats app the player's events are reported for. */
public class OdkStatReportedInfo {

    private String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
