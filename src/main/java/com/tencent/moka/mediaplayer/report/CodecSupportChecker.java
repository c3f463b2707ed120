/*
 * Starts a stats event with the fields shared by all events: the stats guid, the app's version
 * code, the player version and platform, the device model, the OS release and the current network
 * type.
 */
package com.tencent.moka.mediaplayer.report;

import android.os.Build;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.util.NetworkUtil;

/** The fields every player stats event carries: app, device, player and network. */
public class CodecSupportChecker {

    /**
     * Returns a new builder on each call, so fields a caller adds stay out of other events. A null
     * value, such as a missing guid, is simply left out by put. The network field is NetworkUtil's
     * cached type.
     */
    public static ReportBuilder getCommonReportBuilder() {
        ReportBuilder builder = new ReportBuilder();
        builder.put("guid", TencentVideo.getStaGuid());
        builder.put("appver", NetworkUtil.getAppVersion(TencentVideo.getApplicationContext()));
        builder.put("playerver", PlayerUtils.getPlayerVersion());
        builder.put("platform", PlayerUtils.getPlatform());
        builder.put("model", Build.MODEL);
        builder.put("osver", Build.VERSION.RELEASE);
        builder.put("network", NetworkUtil.getNetworkType());
        return builder;
    }
}
