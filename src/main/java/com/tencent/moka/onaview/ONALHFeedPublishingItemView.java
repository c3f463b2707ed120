/*
 * Shows a feed the user is still publishing: setData binds the title, user info, player and
 * publish state from the ONALHFeedPublishingItem's feed detail. Playback follows the same
 * PlayableView contract as the regular feed view, but canPlay refuses while isConverting holds. At
 * the converting step, every play attempt also schedules a cache cleanup one minute later.
 * isConverting combines the item's step with whether a local video file exists for the first
 * media. onTip calls that match this feed are forwarded to an adapter held weakly from onResult.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.VideoCacheManager;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.helper.VideoCacheDatabase;
import com.tencent.moka.onaview.model.ViewCallback;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.VideoInfoFactory;
import com.tencent.moka.player.playback.PlaybackNetworkManager;
import com.tencent.moka.player.viewplay.PlayRequest;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.ViewPlayController;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedPublishingItem;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.view.feedview.BaseFeedData;
import com.tencent.moka.view.feedview.FeedPlayerView;
import com.tencent.moka.view.feedview.FeedPublishStateView;
import com.tencent.moka.view.feedview.FeedUserInfoView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.StringUtils;
import com.tencent.qqlive.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class ONALHFeedPublishingItemView extends LinearLayout implements FeedCommandModel.ReportListener, ViewCallback, ConfigurableView, PlayableView, FeedPlayerView.MobileNetworkPlayListener {

    public ONALHFeedPublishingItemView(Context context) {
        this(context, null);
    }

    public ONALHFeedPublishingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ONALHFeedPublishingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private FeedUserInfoView userInfoView;
    private TextView titleView;
    private FeedPlayerView playerView;
    private FeedPublishStateView publishStateView;
    private ViewPlayController viewPlayController;
    private ONALHFeedPublishingItem feedItem;
    /**
     * Adapter from onResult, held weakly; onTip checks both the reference and its referent before
     * use.
     */
    private WeakReference<ViewClickListener> adapterRef;

    private void initViews(Context context) {
        // Vertical orientation is set before inflating, so the inflated children stack top to
        // bottom.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_feed_publishing_item, this);

        userInfoView = (FeedUserInfoView) findViewById(R.id.view_feed_user_info);
        titleView = (TextView) findViewById(R.id.text_feed_item_title);
        playerView = (FeedPlayerView) findViewById(R.id.view_feed_player);
        playerView.setOnMobileNetworkPlayClickListener(this);
        publishStateView = (FeedPublishStateView) findViewById(R.id.view_feed_publish_state);

        // Registered only with FeedCommandModel; unlike the regular feed view, this view does not
        // listen to FeedInsertManager.
        FeedCommandModel.getInstance().addListener(this);
    }

    @Override
    public void setData(Object data) {
        // Other or null data rebinds the current item, and the same instance passed again returns
        // early.
        if (data != null && data instanceof ONALHFeedPublishingItem) {
            if (data == feedItem) {
                return;
            }
            feedItem = (ONALHFeedPublishingItem) data;
        }
        bindPublishing();
    }

    private void bindPublishing() {
        if (feedItem.feed != null) {
            setTitle(feedItem.feed.title);
            setUserInfo(feedItem.feed);
            setPlayer(feedItem.feed);
            setPublishState(feedItem.feed);
        }
    }

    private void setTitle(String text) {
        if (AppUtils.isBlank(text)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(AppUtils.fromHtml(text));
        }
    }

    private void setUserInfo(LHFeedDetail detail) {
        FeedUserInfoView.UserInfoData data = new FeedUserInfoView.UserInfoData();
        fillCommonFields(data, detail);
        if (detail.feedBasic != null && detail.feedBasic.createTime > 0) {
            data.duration = detail.feedBasic.createTime;
        }
        if (detail.action != null) {
            data.reportId = detail.action.reportKey;
        }
        LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(detail.medias);
        if (mediaInfo != null) {
            data.vid = mediaInfo.id;
        }
        userInfoView.setData(data);
    }

    private void setPlayer(LHFeedDetail detail) {
        if (detail.medias != null) {
            // Computed once and used both to hide traffic tips and as the second argument to the
            // player's setData.
            boolean isConverting = isConverting();
            // hide traffic tips while playing or while the video is converting
            playerView.setForceHideTrafficTips((viewPlayController != null && viewPlayController.isPlayingView(this)) || isConverting);

            LHMediaInfo firstMedia = FeedNavigator.getFirstMedia(detail.medias);
            // A non-positive streamRatio is filled from the cache record's progress and written
            // into the first vidInfos entry: ratio 0 with cached progress 40 becomes 40. This
            // changes the bound data, so a later bind that sees a positive ratio skips the lookup.
            if (null != firstMedia && firstMedia.streamRatio <= 0) {
                VideoCacheManager.CacheRecord cacheRecord = VideoCacheDatabase.getInstance().queryRecord(firstMedia.id);
                if (null != cacheRecord) {
                    detail.medias.vidInfos.get(0).streamRatio = cacheRecord.progress;
                }
            }

            playerView.setData(detail.medias, isConverting);
        }
    }

    private void setPublishState(LHFeedDetail detail) {
        FeedPublishStateView.PublishStateData data = new FeedPublishStateView.PublishStateData();
        fillCommonFields(data, detail);
        // stage and result come from the item's step and status, and the feed's introduction text
        // becomes verifyingHint.
        data.stage = feedItem.step;
        data.result = feedItem.status;
        data.verifyingHint = detail.introduction;
        LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(detail.medias);
        if (mediaInfo != null) {
            data.vid = mediaInfo.id;
        }
        publishStateView.setData(data);
    }

    private void fillCommonFields(BaseFeedData data, LHFeedDetail detail) {
        // Source is a fixed tag here, because setConfig ignores its map for this view.
        data.source = "HomeTab_MyFeeds";
        data.feedId = detail.feedId;
        if (detail.creator != null) {
            data.userId = detail.creator.userId;
            data.avatarUrl = detail.creator.head;
            data.userName = detail.creator.nick;
        }
    }

    @Override
    public void setOnActionListener(ActionListener listener) {

    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(feedItem);
    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Never null: the result is an empty list, or one pair when reportKey or reportParams is
        // non-blank.
        ArrayList<AKeyValue> map = new ArrayList<>();
        if (feedItem != null && feedItem.feed != null && feedItem.feed.action != null) {
            if (!AppUtils.isBlank(feedItem.feed.action.reportKey) || !AppUtils.isBlank(feedItem.feed.action.reportParams)) {
                map.add(new AKeyValue(feedItem.feed.action.reportKey, feedItem.feed.action.reportParams));
            }
        }
        return map;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    public void setThemeStyle(UIStyle uiStyle) {
    }

    @Override
    public void setConfig(Map<String, String> map) {

    }

    @Override
    public void onAfterExpose() {
    }

    @Override
    public void onExposed() {
    }

    @Override
    public void setPlayer2(Player player) {
        // Attaching a player hides the traffic tips, and releasePlayer shows them again.
        playerView.setForceHideTrafficTips(true);
    }

    @Override
    public void releasePlayer() {
        playerView.setForceHideTrafficTips(false);
    }

    @Override
    public void setViewPlayController(ViewPlayController controller) {
        // The controller must be non-null because it is queried right away.
        viewPlayController = controller;
        // force hide traffic tips while this view is playing
        playerView.setForceHideTrafficTips(controller.isPlayingView(this));
    }

    @Override
    public boolean canPlay() {
        // 视频转码中，不进行播放
        if (isConverting()) {
            return false;
        }

        // Without auto-play on a mobile network, startPublishPlay is not called at all.
        if (NetworkState.isMobileNetwork()) {
            return PlayerUtils.isAutoPlayEnabled() && startPublishPlay();
        } else {
            return startPublishPlay();
        }
    }

    @Override
    public Object getData() {
        return feedItem;
    }

    @Override
    public View getPlayerReferenceView() {
        return playerView;
    }

    //////////////////////////////////////////////////////
    // MobileNetworkPlayListener

    @Override
    public void onMobileNetworkPlayClick() {
        // A tap plays regardless of the auto-play setting and of isConverting, then shows the
        // network tip.
        startPublishPlay();
        PlaybackNetworkManager.getInstance().showNetworkTip();
    }

    private boolean startPublishPlay() {
        boolean bRet = false;
        // At the converting step, each call schedules VideoCacheManager.cleanIfDue 60 * 1000 ms
        // later, whether or not playback then starts.
        if (isPublishStepConverting()) {
            ThreadManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoCacheManager.getInstance().cleanIfDue();
                }
            }, 60 * 1000);
        }
        // Returns false without an item, a controller or a convertible Player; unlike the regular
        // feed view, the request sets no callback.
        if (feedItem != null && viewPlayController != null) {
            Player playable = VideoInfoFactory.convert(feedItem);
            if (playable != null) {
                PlayRequest request = PlayRequest.builder()
                        .player(playable)
                        .uiType(UIType.Feed)
                        .data(feedItem)
                        .offset(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04))
                        .build();
                bRet = viewPlayController.loadVideo(request);
            }
        }
        return bRet;
    }

    //////////////////////////////////////////////////////
    // ViewCallback
    @Override
    public void onResult(ViewClickListener adapter, int result, String text) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onTip(String feedId) {
        // Only a matching feed id is forwarded, as code 1001 with the id as data.
        if (feedItem.feed != null && AppUtils.isEqual(feedId, feedItem.feed.feedId)) {
            if (adapterRef != null) {
                ViewClickListener ref = adapterRef.get();
                if (ref != null) {
                    ViewModel model = ViewModel.createWithData(1001, feedId);
                    ref.onItemClick(model, this, 0);
                }
            }
        }
    }

    private boolean isConverting() {
        // True only at the converting step when the first media has no local path or its file is
        // missing; step 3 with the file present returns false.
        if (isPublishStepConverting()) {
            String videoPath = getLocalVideoPath();
            if (StringUtils.isEmpty(videoPath) || !FileUtil.exists2(videoPath)) {
                MokaLog.debug("ONALHFeedPublishingItemView", "ONALHFeedPublishingItem -> showConvertingTips: true");
                return true;
            }
        }
        return false;
    }

    private boolean isPublishStepConverting() {
        // Step 3 is the single value that both isConverting and startPublishPlay test for.
        return feedItem.step == 3;
    }

    private String getLocalVideoPath() {
        String videoFilePath = "";
        // The path stays empty when the feed has no first media, and isConverting then counts the
        // item as converting.
        LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(feedItem.feed.medias);
        if (mediaInfo != null) {
            videoFilePath = VideoCacheManager.getVideoFilePath(mediaInfo.id);
        }
        return videoFilePath;
    }
}
