/*
 * Declares the preroll ad's controls and the Listener it would report through. Every control has
 * an empty body or returns 0 or false, and nothing here calls a Listener method, so a listener
 * implementation receives no events from this class.
 */
package com.tencent.moka.mediaplayer.videoad;

import android.graphics.Bitmap;
import java.util.HashMap;
import java.util.List;

/**
 * A preroll ad.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class PreAd {
    public long getAdDuration() {
        return 0;
    }

    public boolean hasReported() {
        return false;
    }

    public boolean isCached() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }

    public interface Listener {
        void onReceivedAd(long allDuration);

        void onAdCompletion(int playDuration);

        /**
         * Unlike the other ad listeners' onGetAdError, this one takes a third flag, hideErrorCode.
         */
        void onGetAdError(int errorCode, boolean isVip, boolean hideErrorCode);

        void onPlayAdError(int errorCode, int playDuration);

        /**
         * Returns a boolean to the ad: it is one of only two methods here that answer back rather
         * than just report, the other being onCustomCommand.
         */
        boolean isNeedPlayAd();

        void onAdPrepared(long duration);

        void onAdClick();

        void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo);

        void onReturnClick(int playDuration);

        void onFullScreenClick();

        void onExitFullScreenClick();

        void onAdDownloadDone();

        void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times);

        void onCaptureFailed(int id, int errCode);

        void onAdEvent(int what, int value);

        /**
         * Keyed by Integer with values typed Object, so a receiver must cast them.
         */
        void onReceivedAdList(HashMap<Integer, Object> adInfoMap);

        void onWarnerTipClick();

        void onAdClose();

        /**
         * Receives AdBreakItem entries, whose positions and durations are in milliseconds.
         */
        void onReceivedMidAdBreakTime(List<AdBreakItem> list);

        void onAdDetailClick();

        void onReceivedIvbAdBreakTime(List<AdBreakItem> list);

        void onReceivedAdExtraInfo(AdExtraInfo info);

        void onReceivedSuperIvbAd(List<AdBreakItem> list);

        void onAdStateChanged(int state);

        void onCustomAdEvent(int what, Object arg1, Object arg2);

        Object onCustomCommand(String command, Object param);
    }
}
