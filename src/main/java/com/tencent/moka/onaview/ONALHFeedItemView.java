/*
 * Shows one feed entry in a list: setData stores the ONALHFeedItem and fans its feed detail out to
 * the title, user info, player, first comment, operation bar and gift animation. Playback runs
 * through a ViewPlayController handed in by the host. canPlay and startFeedPlay build a
 * PlayRequest with this view as callback, and the loop and state callbacks drive
 * FeedInsertManager's play-based insertion, while a successful gift click drives gift-based
 * insertion. onTip and onFeedInserted, filtered by feed id, pass results to an adapter held weakly
 * from onResult. setConfig should run before setData, because pageId becomes the source field of
 * every sub-view's data.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.FeedInsertManager;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.onaview.model.ViewCallback;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.onaview.model.ViewSection;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerStateImpl;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.VideoInfoFactory;
import com.tencent.moka.player.playback.PlaybackNetworkManager;
import com.tencent.moka.player.viewplay.PlayRequest;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.ViewPlayController;
import com.tencent.moka.player.holder.FeedPlayerHolder;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.GiftController;
import com.tencent.moka.view.feedview.BaseFeedData;
import com.tencent.moka.view.feedview.FeedCommentView;
import com.tencent.moka.view.feedview.FeedOperationView;
import com.tencent.moka.view.feedview.FeedPlayerView;
import com.tencent.moka.view.feedview.FeedUserInfoView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.NetworkState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class ONALHFeedItemView extends RelativeLayout implements FeedCommandModel.ReportListener
        , FeedInsertManager.FeedInsertListener, ViewCallback, ConfigurableView, RepositionAware, FeedPlayerHolder.Callback, PlayableView
        , FeedOperationView.OperationListener, FeedPlayerView.MobileNetworkPlayListener {

    public ONALHFeedItemView(Context context) {
        this(context, null);
    }

    public ONALHFeedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ONALHFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private FeedUserInfoView userInfoView;
    private TextView titleView;
    private FeedPlayerView playerView;
    private FeedCommentView commentView;
    private FeedOperationView operationView;
    private GiftController giftHelper;
    private ViewPlayController viewPlayController;
    private ONALHFeedItem feedItem;
    /**
     * Source tag copied into every sub-view's data; it is null until setConfig runs and empty when
     * the config lacks page_id.
     */
    private String pageId;
    private RepositionAware.OnRepositionListener repositionListener;
    /**
     * Adapter supplied through onResult, held weakly so this view does not keep it reachable;
     * every use checks both the reference and its referent for null.
     */
    private WeakReference<ViewClickListener> adapterRef;
    /**
     * Loop count for the current playback: zeroed by startFeedPlay, incremented in onLoopComplete
     * and passed to tryInsertOnPlay.
     */
    private int playTimes;

    private void initViews(Context context) {
        // Inflates with this view as root, so the findViewById lookups below resolve inside the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.ona_view_feed_item, this);

        userInfoView = (FeedUserInfoView) findViewById(R.id.view_feed_user_info);
        titleView = (TextView) findViewById(R.id.text_feed_item_title);
        playerView = (FeedPlayerView) findViewById(R.id.view_feed_player);
        playerView.setOnMobileNetworkPlayClickListener(this);
        commentView = (FeedCommentView) findViewById(R.id.view_feed_comment);
        operationView = (FeedOperationView) findViewById(R.id.view_feed_operation);
        operationView.setOperationListener(this);
        LottieAnimationView giftView = (LottieAnimationView) findViewById(R.id.view_feed_gift);
        // The gift controller drives the Lottie animation and reports count changes back through
        // this listener, which keeps the operation view's gift counter in step.
        giftHelper = new GiftController(giftView, new GiftController.GiftCountListener() {
            @Override
            public void onGiftCountUpdate(int count, long targetCount, long incrementCount) {
                // A nonzero count adds the negated increment to the displayed total. A zero count
                // with a non-negative target sets the total but never below the feed's own count:
                // for example, gitCount 120 with target 100 shows 120.
                if (count != 0) {
                    operationView.addGiftCount(-incrementCount);
                } else {
                    if (targetCount >= 0) {
                        long realTargetCount = feedItem != null && feedItem.feed != null ? Math.max(feedItem.feed.gitCount, targetCount) : targetCount;
                        operationView.setGiftCount(realTargetCount);
                    }
                }
            }

            @Override
            public boolean shouldShowAnimation(long targetCount) {
                // Animation is allowed only while the controller reports this view as playing, and
                // in that case the controller is first asked to seek this view to targetCount.
                ONALHFeedItemView v = ONALHFeedItemView.this;
                if (viewPlayController != null && viewPlayController.isPlayingView(v)) {
                    viewPlayController.seekView(v, targetCount);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Registers with both singletons; the callbacks below compare feed ids before acting,
        // because they are not limited to this item.
        FeedCommandModel.getInstance().addListener(this);
        FeedInsertManager.getInstance().addListener(this);
    }

    @Override
    public void setData(Object data) {
        // Null or non-ONALHFeedItem data keeps the current item and rebinds it, while the same
        // instance passed again returns early without touching the sub-views.
        if (data != null && data instanceof ONALHFeedItem) {
            if (data == feedItem) {
                return;
            }
            feedItem = (ONALHFeedItem) data;
        }
        bindFeed();
    }

    private void bindFeed() {
        // Without feed detail nothing is rebound, so the sub-views keep whatever they showed
        // before.
        if (feedItem.feed != null) {
            setTitle(feedItem.feed.title);
            setUserInfo(feedItem.feed);
            setPlayer(feedItem.feed);
            setComment(feedItem.feed);
            setOperation(feedItem.feed);
            setGift(feedItem.feed);
        }
    }

    private void setTitle(String text) {
        // A blank title collapses the view with GONE; otherwise the text is parsed as HTML before
        // display.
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
        // Creation time is copied only when positive, and play count and vid come from the first
        // media only.
        if (detail.feedBasic != null && detail.feedBasic.createTime > 0) {
            data.duration = detail.feedBasic.createTime;
        }
        if (detail.action != null) {
            data.reportId = detail.action.reportKey;
        }
        LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(detail.medias);
        if (mediaInfo != null) {
            data.playCount = mediaInfo.playCount;
            data.vid = mediaInfo.id;
        }
        userInfoView.setData(data);
    }

    private void setPlayer(LHFeedDetail detail) {
        // Player data is rebound only when medias exist; traffic tips stay hidden if the
        // controller says this view is the one currently playing.
        if (detail.medias != null) {
            // force hide traffic tips while this view is playing
            playerView.setForceHideTrafficTips(viewPlayController != null && viewPlayController.isPlayingView(this));
            playerView.setData(detail.medias, false);
        }
    }

    private void setComment(LHFeedDetail detail) {
        // Only the first comment is shown. Common fields fill in creator data first, then the
        // commenter's id, avatar and name overwrite them when the comment has a user.
        if (AppUtils.isEmpty(detail.comments)) {
            commentView.setVisibility(GONE);
        } else {
            commentView.setVisibility(VISIBLE);
            CirclePrimaryFeed comment = detail.comments.get(0);
            FeedCommentView.CommentData data = new FeedCommentView.CommentData();
            fillCommonFields(data, detail);
            if (comment != null) {
                if (comment.user != null) {
                    // actorId is a string, so a non-numeric value such as "abc" falls back to
                    // userId 0.
                    try {
                        data.userId = Long.parseLong(comment.user.actorId);
                    } catch (NumberFormatException e) {
                        data.userId = 0;
                    }
                    data.avatarUrl = comment.user.faceImageUrl;
                    data.userName = comment.user.actorName;
                }
                data.content = comment.content;
            }
            commentView.setData(data);
        }
    }

    private void setOperation(LHFeedDetail detail) {
        FeedOperationView.OperationData data = new FeedOperationView.OperationData();
        fillCommonFields(data, detail);
        LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(detail.medias);
        if (mediaInfo != null) {
            data.vid = mediaInfo.id;
        }
        // userId always ends as feedBasic.creatorId, or 0 when feedBasic is null, replacing the
        // creator id written by fillCommonFields.
        data.userId = 0;
        if (detail.feedBasic != null) {
            data.userId = detail.feedBasic.creatorId;
        }
        data.commentCount = detail.commentCount;
        data.giftCount = detail.gitCount;
        data.shareItem = detail.shareItem;
        data.action = detail.action;
        data.tags = detail.tags;
        // The whole item goes along, and title and displayType carry insertNewLineDataKey and
        // insertNewInGift as they stand.
        data.feedItem = feedItem;
        data.title = feedItem.insertNewLineDataKey;
        data.displayType = feedItem.insertNewInGift;
        operationView.setData(data);
    }

    private void setGift(LHFeedDetail detail) {
        // The controller is reset before being keyed, by feedId, or by an empty data key when
        // detail is null.
        giftHelper.reset();
        if (detail == null) {
            giftHelper.setDataKey("");
        } else {
            giftHelper.setFeedId(detail.feedId);
        }
    }

    private void fillCommonFields(BaseFeedData data, LHFeedDetail detail) {
        // Used by every sub-view's data object; later setters may overwrite userId, avatarUrl and
        // userName.
        data.source = pageId;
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
        // Never returns null: the result is an empty list, or one pair of the action's reportKey
        // and reportParams when either is non-blank.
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
        return true;
    }

    public void setThemeStyle(UIStyle uiStyle) {

    }

    @Override
    public void setConfig(Map<String, String> config) {
        // A missing key or empty config sets pageId to empty rather than keeping an earlier value.
        if (!AppUtils.isEmpty(config) && config.containsKey("page_id")) {
            pageId = config.get("page_id");
        } else {
            pageId = "";
        }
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
        // The controller must be non-null because it is queried right away; tips are hidden if it
        // is already playing this view.
        viewPlayController = controller;
        // force hide traffic tips while this view is playing
        playerView.setForceHideTrafficTips(controller.isPlayingView(this));
    }

    @Override
    public boolean canPlay() {
        // On a mobile network, playback starts only with auto-play enabled. Short-circuit
        // evaluation then skips startFeedPlay entirely, so no load is attempted.
        if (NetworkState.isMobileNetwork()) {
            return PlayerUtils.isAutoPlayEnabled() && startFeedPlay();
        } else {
            return startFeedPlay();
        }
    }

    private boolean startFeedPlay() {
        boolean bRet = false;
        // Returns false without a bound item, a controller or a convertible Player; otherwise it
        // returns the controller's loadVideo result.
        if (feedItem != null && viewPlayController != null) {
            // Each start resets the loop count that tryInsertOnPlay receives.
            playTimes = 0;
            Player playable = VideoInfoFactory.convert(feedItem);
            if (playable != null) {
                // The request names this view as callback, which is how onLoopComplete and
                // onPlayerChanged reach it, and uses the d04 dimension as offset.
                PlayRequest request = PlayRequest.builder()
                        .player(playable)
                        .uiType(UIType.Feed)
                        .data(feedItem)
                        .offset(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04))
                        .callback(this)
                        .build();
                bRet = viewPlayController.loadVideo(request);
            }
        }
        return bRet;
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
        // An explicit tap plays even when mobile auto-play is disabled, and the network tip is
        // shown afterwards.
        startFeedPlay();
        PlaybackNetworkManager.getInstance().showNetworkTip();
    }

    //////////////////////////////////////////////////////
    // OperationListener
    @Override
    public void onCommentClick(View operationView) {
        // The listener receives this view and the player's top offset before playback is started.
        if (repositionListener != null) {
            repositionListener.onReposition(this, playerView.getTop());
        }
        // auto start playing
        startFeedPlay();
    }

    @Override
    public boolean onGiftClick(View operationView) {
        // The report is sent on every click, before it is known whether the gift succeeded;
        // insertion is tried only on success with a non-empty feed id and insert key.
        FeedReportUtils.reportFeedDetail(feedItem == null ? null : feedItem.feed);
        boolean success = giftHelper.onGiftClick();
        if (success && feedItem != null && feedItem.feed != null
                && !TextUtils.isEmpty(feedItem.feed.feedId)
                && !TextUtils.isEmpty(feedItem.insertNewLineDataKey)) {
            FeedInsertManager.getInstance().tryInsertOnGift(feedItem.feed.feedId, pageId, feedItem.insertNewLineDataKey, feedItem.insertNewInGift);
        }
        return success;
    }

    @Override
    public void onTagsExpanded() {
        if (adapterRef != null) {
            ViewClickListener ref = adapterRef.get();
            if (ref != null) {
                // The adapter receives a model with code 1003 at position 0; nothing happens if no
                // adapter was set or it has been collected.
                ViewModel model = ViewModel.create(1003);
                ref.onItemClick(model, this, 0);
            }
        }
    }

    //////////////////////////////////////////////////////
    // RepositionAware
    @Override
    public void setOnRepositionListener(RepositionAware.OnRepositionListener listener) {
        repositionListener = listener;
    }

    //////////////////////////////////////////////////////
    // ViewCallback
    @Override
    public void onResult(ViewClickListener adapter, int result, String text) {
        // Only the adapter is kept; result and text are ignored.
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onTip(String feedId) {
        // Callbacks for other feeds are ignored, and a match reaches the adapter as code 1001 with
        // the feed id as data.
        if (feedItem != null && feedItem.feed != null && AppUtils.isEqual(feedId, feedItem.feed.feedId)) {
            if (adapterRef != null) {
                ViewClickListener ref = adapterRef.get();
                if (ref != null) {
                    ViewModel model = ViewModel.createWithData(1001, feedId);
                    ref.onItemClick(model, this, 0);
                }
            }
        }
    }

    @Override
    public void onFeedInserted(String feedId, ArrayList<ONAViewTools.ViewItem> items) {
        // Inserted items are wrapped in a ViewSection titled with the feed id and sent to the
        // adapter as code 1002.
        if (feedItem != null && feedItem.feed != null && AppUtils.isEqual(feedId, feedItem.feed.feedId)) {
            if (adapterRef != null) {
                ViewClickListener ref = adapterRef.get();
                if (ref != null) {
                    ViewSection section = new ViewSection();
                    section.title = feedId;
                    section.items = items;
                    ViewModel model = ViewModel.createWithData(1002, section);
                    ref.onItemClick(model, this, 0);
                }
            }
        }
    }

    @Override
    public void onLoopComplete() {
        ++playTimes;
    }

    @Override
    public void onPlayerChanged(PlayerStateImpl state, Player data) {
        // Insertion is considered only for state changes of this feed's own first media, passing
        // the loop count, duration and position.
        if (isPlayableFeed(data) && state != null) {
            FeedInsertManager.getInstance().tryInsertOnPlay(feedItem.feed.feedId, pageId, feedItem.insertNewLineDataKey, feedItem.insertNewInPlay, playTimes, state.getDuration(), state.getPosition());
        }
    }

    private boolean isPlayableFeed(Player playable) {
        // insertNewInPlay must lie in 0 to 100 inclusive, so 50 passes and -1 fails every time.
        // The Player's vid must also equal this feed's first media id.
        return feedItem.feed != null && feedItem.insertNewInPlay >= 0 && feedItem.insertNewInPlay <= 100
                && playable != null && AppUtils.isEqual(playable.getVid(), FeedNavigator.getFirstMediaId(feedItem));
    }
}
