package com.tencent.moka.mediaplayer.videoad;

import java.util.List;

/**
 * An ad played between loops.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class LoopAd {
    public interface Listener {
        void onReceivedAd(List<AdItem> list, long duration);

        void onGetAdError(int errorCode, boolean isVip);

        Object onCustomCommand(String command, Object param);
    }
}
