package com.tencent.moka.mediaplayer.videoad;


/**
 * Ad break spacing of a live video, ms.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdExtraInfo {
    public long adInterval;
    public long duration;
    public long startTime;
    public long startBreakTime;
}
