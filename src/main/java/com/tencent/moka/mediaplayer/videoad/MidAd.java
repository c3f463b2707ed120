package com.tencent.moka.mediaplayer.videoad;

import android.graphics.Bitmap;
import java.util.List;

/**
 * A midroll ad.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class MidAd {
    public interface Listener {
        void onReceivedAd(List<String> urlList, long duration);

        void onGetAdError(int errorCode, boolean isVip);

        void onPlayAdError(int errorCode, int playDuration);

        void onAdPrepared(long countdown, long duration);

        void onCountDown(long countdown);

        void onCountDownCompletion();

        void onAdCompletion(int playDuration);

        void onAdClick();

        void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo);

        void onReturnClick(int playDuration);

        void onFullScreenClick();

        void onExitFullScreenClick();

        void onWarnerTipClick();

        void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times);

        void onCaptureFailed(int id, int errCode);

        void onAdDetailClick();

        Object onCustomCommand(String command, Object param);
    }
}
