package com.tencent.moka.mediaplayer.videoad;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.util.NetworkUtil;

/** What an ad request carries about the video and the device. */
public class AdUtils {

    /** Puts the video's vid into the ad request parameters, where the ad service looks for it. */
    public static void prepareVideoInfo(TVK_PlayerVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getVid() != null) {
            videoInfo.getAdRequestParams().put("vid", videoInfo.getVid());
        }
    }

    /** The device's id for the ad service. */
    public static String getMid(Context context) {
        return NetworkUtil.getDeviceId(context);
    }
}
