/*
 * Requests an in-video ad for the current video, passes the ad SDK's callbacks on to an
 * AdPlaybackCallback, and reports player state to the ad view. The constructor builds an AdView
 * from the anchor view's context and attaches the shared adListener. loadAd builds an AdRequest
 * from the video info, the user info and the ad config, then sends it through that view. onEvent
 * turns player event codes into ad view status codes and closes the ad on stop events. release
 * detaches the listener and drops the view and the context; the next loadAd rebuilds the view, and
 * until then onEvent does nothing.
 */
package com.tencent.moka.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IvbAdManager implements PlayerEventListener, AdPlaybackListener {

    /**
     * Application context; release sets it to null and loadAd fetches it again.
     */
    private Context appContext;

    /**
     * Player view the ad is built on; it is cast to View to get its context, and the ad is
     * attached to it only when it is a ViewGroup.
     */
    private Object anchorView;

    /**
     * Null after release; loadAd creates it again, and onEvent skips all work while it is null.
     */
    private AdView adView;

    /**
     * May be null, so every forward in adListener checks it first.
     */
    private AdPlaybackCallback callback;

    /**
     * The view context comes from the anchor view when one is given, else from the application
     * context held by TencentVideo. A null anchor, or a null result from getViewContext, therefore
     * still yields a usable AdView. A non-null anchor must be a View because of the cast.
     */
    public IvbAdManager(Context context, Object anchorView, Object serviceHandler) {
        this.appContext = context.getApplicationContext();
        this.anchorView = anchorView;

        // 创建广告视图
        Context viewContext = null;
        if (this.anchorView != null) {
            viewContext = NumberParser.getViewContext((View) this.anchorView);
        }
        if (viewContext == null) {
            viewContext = TencentVideo.getApplicationContext();
        }
        adView = new AdView(viewContext);
        adView.setAdListener(adListener);

        // A handler that is not an AdServiceHandler, or any exception from the setter, is logged
        // and ignored; the view is then left without a handler.
        try {
            adView.setAdServieHandler((AdServiceHandler) serviceHandler);
        } catch (Exception ex) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "setAdServerHandler, error,: " + ex.toString());
        }
    }

    @Override
    public void setAdCallback(AdPlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String lid, TVK_UserInfo userInfo) {
        // release sets appContext to null, so a load after release fetches it again before getMid
        // and the network check use it.
        if (appContext == null) {
            appContext = TencentVideo.getApplicationContext();
        }
        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();

        // 如果vid == cid，则不传cid
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }

        // Looked up with videoInfo's own cid, not the local cid that may have been blanked; its
        // two flags decide between NORMAL and CONTROL play mode below.
        MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: "
                        + userInfo.isVip());

        AdUtils.prepareVideoInfo(videoInfo);

        // 发送AD请求
        AdRequest adRequest = new AdRequest(vid, cid, 9);
        adRequest.setUin(userInfo.getUin());
        adRequest.setLoginCookie(userInfo.getLoginCookie());
        adRequest.setFmt(lid);
        adRequest.setMid(AdUtils.getMid(appContext));
        String from = PlayerUtils.getSdtfrom();
        adRequest.setSdtfrom(from);
        String ua = PlayerUtils.getPlatform();
        adRequest.setPlatform(ua);
        adRequest.setGuid(TencentVideo.getStaGuid());

        Map<String, String> paramMap = videoInfo.getRequestInfoMap();
        // Extra request info is merged only when a key is set, the info map exists and the network
        // is up. A new map is made when the video has none, and putAll lets the extra entries
        // replace keys of the same name.
        if (!TextUtils.isEmpty(TencentVideo.extraRequestKey) && TencentVideo.extraRequestInfo != null
                && NetworkUtil.isNetworkAvailable(appContext)) {
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            paramMap.putAll(TencentVideo.extraRequestInfo);
        }
        adRequest.setRequestInfoMap(paramMap);

        adRequest.setAppInfoMap(videoInfo.getAppInfoMap());
        adRequest.setReportInfoMap(videoInfo.getReportInfoMap());
        // Live and cache flags are set only in NORMAL mode. Play type 1 marks live. Play types 3
        // and 4 always mark cache, and add the recorded duration when the proxy is on. Any other
        // type marks cache only when the proxy's play manager reports an offline record for this
        // vid and lid.
        if (config.use_ad && config.super_ivb_use_ad) {
            adRequest.setPlayMode("NORMAL");

            if (1 == videoInfo.getPlayType()) {
                adRequest.setLive(1);

            } else {
                // 是否离线播放，如果本地有缓存数据则认为是离线
                if (3 == videoInfo.getPlayType()
                        || 4 == videoInfo.getPlayType()) {
                    adRequest.setCache(true);
                    if (MediaPlayerConfig.PlayerConfig.use_proxy
                            && FactoryManager.getPlayManager() != null) {
                        adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(
                                vid, lid));
                    }

                } else if (MediaPlayerConfig.PlayerConfig.use_proxy
                        && FactoryManager.getPlayManager() != null
                        && FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), lid)) {
                    adRequest.setCache(true);
                    adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, lid));
                }
            }

        } else {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, config closed");
            adRequest.setPlayMode("CONTROL");
        }

        // 设置PU
        if (TextUtils.isEmpty(userInfo.getLoginToken())
                && TextUtils.isEmpty(userInfo.getLoginCookie())) {
            adRequest.setPu(0);
        } else if (userInfo.isVip()) {
            adRequest.setPu(2);
        } else {
            adRequest.setPu(1);
        }

        // 重新创建adView
        if (adView == null) {
            Context viewContext = null;
            if (anchorView != null) {
                viewContext = NumberParser.getViewContext((View) anchorView);
            }
            if (viewContext == null) {
                viewContext = TencentVideo.getApplicationContext();
            }
            adView = new AdView(viewContext);
        }
        // Set again on every load because release cleared the listener on the old view.
        adView.setAdListener(adListener);

        adView.loadAd(adRequest);
    }

    @Override
    public void closeAd() {
        Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");

        if (adView != null) {
            adView.close();
        }
    }

    @Override
    public void release() {
        // Clearing the listener stops SDK callbacks from reaching the callback. Dropping the view
        // makes onEvent do nothing and makes the next loadAd build a new view.
        if (adView != null) {
            adView.setAdListener(null);
            adView = null;
        }
        appContext = null;
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor passes it to the AdView.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public int getDevice() {
            return NetworkUtil.getDeviceType();
        }

        @Override
        public void onReceiveAd(AdVideoItem[] adVideoItems, int playmode) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, ivb ad: " + playmode);

            // After release nothing is attached or reported. The view is attached only to a
            // ViewGroup anchor, and a failed attach is swallowed, so onAdReceived is still sent
            // even if the ad is not shown in the player view. The items and the play mode are only
            // logged.
            if (adView != null) {

                if (anchorView instanceof ViewGroup) {
                    try {
                        // 附加到播放器视图
                        adView.attachTo((ViewGroup) anchorView);
                    } catch (Exception ex1) {
                        // 附加失败时忽略
                    }
                }

                if (callback != null) {
                    callback.onAdReceived();
                }
            }
        }

        @Override
        public void onFailed(ErrorCode code) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "onFailed, errcode: " + code.getCode()
                            + " msg: " + code.getMsg());
            if (callback != null) {
                // The second argument is true only for error code 200.
                callback.onAdFailed(code.getCode(),
                        (code.getCode() == 200));
            }
        }

        @Override
        public void onReceiveAdSelector(int playmode) {
        }

        @Override
        public void onVolumnChange(float arg0) {
        }

        @Override
        public void onFullScreenClicked() {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
        }

        @Override
        public void onGetTickerInfoList(List<AdTickerInfo> arg0) {
        }

        @Override
        public void onLandingViewClosed() {
            if (callback != null) {
                callback.onLandingViewClosed();
            }
        }

        @Override
        public void onLandingViewPresented() {
        }

        @Override
        public void onLandingViewWillPresent() {
            if (callback != null) {
                callback.onLandingViewWillPresent();
            }
        }

        @Override
        public void onPauseApplied() {
            if (callback != null) {
                callback.onPauseApplied();
            }
        }

        @Override
        public void onResumeApplied() {
            if (callback != null) {
                callback.onResumeApplied();
            }
        }

        @Override
        public void onReturnClicked() {
        }

        @Override
        public void onSeekAd(int arg0) {
        }

        @Override
        public void onSkipAdClicked() {
        }

        @Override
        public void onForceSkipAd(boolean isVipFree) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "onForceSkipAd: skipAll: " + isVipFree);

            // The view is closed before it is told of the forced skip, and onAdFinished is sent
            // even when the view was already released.
            if (adView != null) {
                adView.close();
                adView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onWarnerTipClick() {
        }

        @Override
        public int reportPlayPosition() {
            // Returns 0 when no callback is set or getPlayPosition throws; otherwise the position
            // is cast to int.
            int curPosition = 0;
            try {
                if (callback != null) {
                    curPosition = (int) callback.getPlayPosition();
                }
            } catch (Exception ex) {
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "reportPlayPosition ex:" + ex.toString());
            }
            return curPosition;
        }

        @Override
        public void onIvbDestoryed() {
            // To the callback, this ends the ad the same way as a forced skip.
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public Object onCustomCommand(String cmd, Object extra) {
            // Returns null when no callback is set.
            if (callback != null) {
                return callback.onCustomCommand(cmd, extra);
            }
            return null;
        }
    };


    // 播放器状态回调
    @Override
    public void onEvent(int event, int what, int arg, String hint, Object obj) {
        // After release this only logs and returns. Events map to ad view status codes: 111 to 1,
        // 103 to 2, 104 to 3, 109 to 6, 105, 110 and 112 to 4, and 107, 108 and 113 to 5. All
        // other events are ignored.
        if (adView == null) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "onPlayerStateChange, adview is null");
            return;
        }

        switch (event) {
            case 111:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, state: PLAYER_State_StartBuffering");
                adView.informPlayerStatus(1);
                break;

            case 103:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, state: PLAYER_State_Start_Play");
                adView.informPlayerStatus(2);
                break;

            case 104:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, state: PLAYER_State_Pause");
                adView.informPlayerStatus(3);
                break;

            case 109:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, state: PLAYER_State_Start_Seek");
                adView.informPlayerStatus(6);
                break;

            case 105:
            case 110:
            case 112:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, resume, state: " + event);
                adView.informPlayerStatus(4);
                break;

            // 停止播放事件
            case 107:
            case 108:
            case 113:
                Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                        "onPlayerStateChange, stop, state: " + event);
                adView.informPlayerStatus(5);
                // The stop status is sent first, so the view learns of the stop before it is
                // closed.
                closeAd();
                break;

            default:
                break;
        }
    }
}
