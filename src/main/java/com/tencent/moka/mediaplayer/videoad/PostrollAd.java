package com.tencent.moka.mediaplayer.videoad;

import android.graphics.Bitmap;

/**
 * A postroll ad.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class PostrollAd {
    public void start() {
    }

    public void release() {
    }

    public interface Listener {
        void onReturnClick(int playDuration);

        void onReceivedAd(int allDuration);

        void onPlayAdError(int errorCode, int playDuration);

        void onGetAdError(int errorCode);

        void onFullScreenClick();

        void onExitFullScreenClick();

        void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo);

        void onAdClick();

        void onAdPrepared(long duration);

        void onAdCompletion(int playDuration);

        void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times);

        void onCaptureFailed(int id, int errCode);

        void onWarnerTipClick();

        void onAdClose();

        void onAdDetailClick();

        Object onCustomCommand(String command, Object param);
    }
}
