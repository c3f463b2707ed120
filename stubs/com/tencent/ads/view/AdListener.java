package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.List;

/** Stand-in for the closed ad SDK (com.tencent.ads): what an AdView reports. */
public interface AdListener {
    int getDevice();

    void onReceiveAd(AdVideoItem[] adVideoItems, int playmode);

    void onFailed(ErrorCode code);

    void onReceiveAdSelector(int playmode);

    void onVolumnChange(float volume);

    void onFullScreenClicked();

    void onGetTickerInfoList(List<AdTickerInfo> tickers);

    void onLandingViewClosed();

    void onLandingViewPresented();

    void onLandingViewWillPresent();

    void onPauseApplied();

    void onResumeApplied();

    void onReturnClicked();

    void onSeekAd(int position);

    void onSkipAdClicked();

    void onForceSkipAd(boolean isVipFree);

    void onWarnerTipClick();

    int reportPlayPosition();

    void onIvbDestoryed();

    Object onCustomCommand(String cmd, Object extra);
}
