package com.tencent.moka.mediaplayer.videoad;


/**
 * Where an ad break falls in the video (times in ms) and which ad it plays.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdBreakItem {
    public int id;
    public int index;
    public int type;
    public int adType;
    public long position;
    public long breakTime;
    public long startTime;
    public long duration;
    public Object adInfo;
}
