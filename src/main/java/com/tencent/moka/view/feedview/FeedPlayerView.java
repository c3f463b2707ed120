/*
 * Shows a feed video's cover in a rounded frame, sized to the screen width at the video's aspect
 * ratio, with an optional text tip and a mobile-data traffic tip. setData picks the first media
 * entry, loads its poster and applies the tip flags. Network callbacks from NetworkStateMonitor
 * then post updates to the traffic tip's visibility as the connection changes. The traffic tip
 * shows only on a mobile network when neither the force-hide flag nor the text tip is set. Tapping
 * it reports an event and calls the MobileNetworkPlayListener.
 */
package com.tencent.moka.view.feedview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.LHMedias;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.NetworkStateMonitor;
import com.tencent.moka.view.layout.RoundRectFrameLayout;
import com.tencent.moka.view.tipsview.PlayerTextTipsView;
import com.tencent.moka.view.tipsview.TrafficTipsView;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.utils.NetworkState;

/**
 * 动态视频封面
 */
public class FeedPlayerView extends RoundRectFrameLayout implements View.OnClickListener, NetworkStateMonitor.NetworkStateCallback {
    /**
     * The poster width is the screen width less a w16 margin on each side, fixed when the class
     * loads.
     */
    private static final int MAX_POSTER_WIDTH = AppUIUtils.getScreenWidth() - 2 * AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);

    private MobileNetworkPlayListener mobileNetworkPlayListener;

    private boolean forceHideTraffic = false;  //隐藏流量提醒（不受网络类型动态变化的影响）
    private boolean showTextTips = false;      //显示文字提醒（和流量提醒是互斥的）

    private LHMediaInfo mediaInfo;

    private TXImageView posterView;
    private TrafficTipsView trafficTipsView;
    private PlayerTextTipsView textTipsView;

    public FeedPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public FeedPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_feed_player, this);

        setRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));

        posterView = (TXImageView) findViewById(R.id.image_feed_player_poster);
        trafficTipsView = (TrafficTipsView) findViewById(R.id.image_feed_player_traffic_tips);
        textTipsView = (PlayerTextTipsView) findViewById(R.id.view_feed_player_text_tips);

        trafficTipsView.setOnClickListener(this);

        // The view registers itself for network callbacks as soon as it is constructed.
        NetworkStateMonitor.getInstance().addListener(this);
    }

    public void setData(LHMedias lhMedias, boolean showTextTips) {
        // A null media object or an empty vidInfos list leaves the view unchanged.
        if (lhMedias == null || AppUtils.isEmpty(lhMedias.vidInfos)) {
            return;
        }

        this.mediaInfo = FeedNavigator.getFirstMedia(lhMedias);

        //设置封面
        updatePosterSize();
        posterView.setImageUrl(mediaInfo.pic, R.drawable.pic_bkd_default);

        //是否显示文字提示
        AppUIUtils.setViewVisible(textTipsView, showTextTips);
        this.showTextTips = showTextTips;

        //使用当前网络更新
        updateTrafficTipsVisibility(NetworkState.isMobileNetwork());
    }

    private void updatePosterSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The size is set only when layout params already exist, such as after the view has been
        // added to a parent; otherwise it is left alone.
        if (params != null) {
            params.width = MAX_POSTER_WIDTH;

            // A missing or non-positive ratio falls back to 16:9. For example, a width of 1080
            // gives a height of (int)(1080 / 1.7777778) = 607.
            float ratio = mediaInfo.streamRatio > 0 ? mediaInfo.streamRatio : 1.7777778F;
            params.height = (int) (MAX_POSTER_WIDTH / ratio);
        }
    }

    public void setOnMobileNetworkPlayClickListener(MobileNetworkPlayListener listener) {
        mobileNetworkPlayListener = listener;
    }

    private void postTrafficTipsVisibility(final boolean show) {
        // The visibility change is posted through MokaApplication rather than made inside the
        // network callback itself.
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                updateTrafficTipsVisibility(show);
            }
        });
    }

    private void updateTrafficTipsVisibility(boolean show) {
        // The caller's flag is only a request. For example, on a mobile network with showTextTips
        // true, the result is still hidden.
        show = show && !forceHideTraffic && !showTextTips;
        AppUIUtils.setViewVisible(trafficTipsView, show);
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap neither reports an event nor starts playback.
        if (mobileNetworkPlayListener != null) {
            EventReporter.trackEventWithParams("cellular_play_btn_click");
            mobileNetworkPlayListener.onMobileNetworkPlayClick();
        }
    }

    public void setForceHideTrafficTips(boolean forceHide) {
        forceHideTraffic = forceHide;
        updateTrafficTipsVisibility(NetworkState.isMobileNetwork());
    }

    @Override
    public void onNetworkConnected() {
        // The connection passes whether it is a mobile network; the rules in
        // updateTrafficTipsVisibility still decide whether the tips appear.
        postTrafficTipsVisibility(NetworkState.isMobileNetwork());
    }

    @Override
    public void onNetworkDisconnected() {
        postTrafficTipsVisibility(false);
    }

    /**
     * 点击移动网络播放监听器
     */
    public interface MobileNetworkPlayListener {
        void onMobileNetworkPlayClick();
    }
}
