/*
 * Shows a video feed with its comments, gift counter and share actions. Arguments read in onCreate
 * configure a FeedCommentAdapter that loads the data. Each successful onStateChanged caches the
 * feed item, and the operate bar's comment text and gift count are redrawn from it. Gift changes
 * flow from GiftController and from clicks into the cached feed's gitCount, which is clamped at
 * zero, and then back to the bar. Published comment text goes to PublishModel. The host activity,
 * if it implements DetailCallback, hears every load state and gets a refresh request when
 * FeedCommandModel tips the shown feed.
 */
package com.tencent.moka.feeddetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.moka.R;
import com.tencent.moka.comment.adapter.FeedCommentAdapter;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.comment.model.PublishModel;
import com.tencent.moka.comment.model.data.ReplyInfo;
import com.tencent.moka.comment.view.operation_bar.VideoDetailOperateView;
import com.tencent.moka.helper.FeedActionHelper;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.publish.model.PublishContent;
import com.tencent.moka.publish.ui.PublishCallback;
import com.tencent.moka.publish.ui.PublishDialogFragment;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.GiftController;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class VideoDetailFragment extends BaseDetailFragment
    implements FeedCommandModel.ReportListener, VideoDetailOperateView.VideoDetailListener, PublishCallback, UtilCallbacks.StateListener, PullToRefreshBase.OnRefreshingListener {
    private ONALHFeedItem feedItem;
    private FeedCommentAdapter adapter;
    /**
     * Set only when the host activity implements DetailCallback; otherwise state changes and
     * refresh requests are not forwarded.
     */
    private DetailCallback parentCallback;
    /**
     * Created in onCreateView, so gift clicks and refreshOperateView need the view to exist.
     */
    private GiftController giftAnimator;

    private String dataKey;
    private String vid;
    private boolean enableFeed;
    private boolean enableKeyboardAutoOpen;
    private boolean enableActionInOperateView;

    public interface DetailCallback {
        void onStateChanged(int state);

        void onRefreshRequested();
    }

    public static VideoDetailFragment newInstance(String dataKey, String vid, boolean enableFeed, boolean enableKeyboardAutoOpen, boolean enableActionInOperateView) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(buildArguments(dataKey, vid, enableFeed, enableKeyboardAutoOpen, enableActionInOperateView));
        return fragment;
    }

    @NonNull
    protected static Bundle buildArguments(String dataKey, String vid, boolean enableFeed, boolean enableKeyboardAutoOpen, boolean enableActionInOperateView) {
        // The initial capacity of 5 matches the five entries stored below.
        Bundle args = new Bundle(5);
        args.putString("dataKey", dataKey);
        args.putString("vid", vid);
        args.putBoolean("enableFeed", enableFeed);
        args.putBoolean("enableKeyboardAutoOpen", enableKeyboardAutoOpen);
        args.putBoolean("enableActionInOperateView", enableActionInOperateView);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof DetailCallback) {
            this.parentCallback = (DetailCallback) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        dataKey = args.getString("dataKey");
        vid = args.getString("vid");
        // Missing flags default to feed and operate-bar actions on and keyboard auto-open off.
        enableFeed = args.getBoolean("enableFeed", true);
        enableKeyboardAutoOpen = args.getBoolean("enableKeyboardAutoOpen", false);
        enableActionInOperateView = args.getBoolean("enableActionInOperateView", true);
        // Registered here and removed in onDestroy, so onTip reaches this fragment for its whole
        // life, including while its view is destroyed.
        FeedCommandModel.getInstance().addListener(this);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initGiftView(view);
        refreshFeed();
        bindPlayerContainerView((ViewGroup) pullRefreshView.getRefreshableView(),adapter);
        return view;
    }

    private void initGiftView(View view) {
        LottieAnimationView giftAnimationView = (LottieAnimationView) view.findViewById(R.id.video_detail_gift);
        giftAnimator = new GiftController(giftAnimationView,
                new GiftController.GiftCountListener() {
                    @Override
                    public void onGiftCountUpdate(int type, long count, long delta) {
                        // A non-zero type subtracts delta through addGift, which clamps at zero.
                        // Type 0 carries an absolute count: a negative count is ignored, and
                        // otherwise the larger of it and the stored count wins. For example, count
                        // 5 with a stored 8 keeps 8, and count 12 sets 12.
                        if (type != 0) {
                            addGift(-delta);
                        } else {
                            if (count >= 0) {
                                long giftTmp = count;
                                if(feedItem != null && feedItem.feed != null) {
                                    giftTmp = Math.max(count, feedItem.feed.gitCount);
                                }
                                setGiftCount2(giftTmp);
                            }
                        }
                    }

                    @Override
                    public boolean shouldShowAnimation(long delta) {
                        return false;
                    }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.collectPlayKeys();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener call in onCreate.
        FeedCommandModel.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void initOperateView(View view) {
        super.initOperateView(view);
        VideoDetailOperateView videoOperateView = (VideoDetailOperateView) operateView;
        videoOperateView.setBaseFeedOperateListener(this);
        // Must follow super, which finds operateView; the cast requires the layout's operate view
        // to be a VideoDetailOperateView.
        videoOperateView.setActionViewEnabled(enableActionInOperateView);
    }

    @Override
    protected void initAdapter() {
        // enableFeed and vid from the arguments shape what the adapter loads; the listeners are
        // registered before the adapter is attached.
        adapter = new FeedCommentAdapter(dataKey, vid, enableFeed);
        adapter.setCallback(this);
        adapter.addViewListener(this);
        adapter.addDataListener(commentManager);
        pullRefreshView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.layout_fragment_video_detail;
    }

    @Override
    protected int getRefreshContainerId() {
        return R.id.video_detail_container;
    }

    @Override
    protected int getOperateViewId() {
        return R.id.video_detail_operate_view;
    }

    @Override
    protected int getTipsViewId() {
        return R.id.video_detail_tips;
    }

    @Override
    protected void refreshFeed() {
        adapter.startLoading();
    }

    @Override
    protected boolean isKeyboardAutoOpen() {
        return enableKeyboardAutoOpen;
    }

    @Override
    protected void reportExposure() {
        // Passes 1 where feed detail passes 2; the id is empty until a feed has loaded.
        FeedReportUtils.reportInteract("send_interact_btn_exposure", getFeedId(), "1");
    }

    private String getFeedId() {
        return feedItem != null && feedItem.feed != null ? AppUtils.getStringOrDefault(feedItem.feed.feedId, "") : "";
    }

    @Override
    public void onHeaderRefresh() {
        refreshFeed();
    }

    @Override
    public boolean isFooterRefreshable() {
        RecyclerView listView = (RecyclerView) pullRefreshView.getRefreshableView();
        return AppUIUtils.isLastItemVisible(listView);
    }

    @Override
    public void onFooterRefresh() {
        adapter.stopLoading();
    }

    @Override
    protected void showNetworkError(int state) {
        // 1828: the video has been deleted by its creator
        if (state == 1828) {
            // Hides both the list and the bar, whatever was shown before, instead of the base
            // error that shows only over a hidden list.
            pullRefreshView.setVisibility(View.GONE);
            operateView.setVisibility(View.GONE);
            tipsView.showResTip(R.string.video_deleted_by_creator, 0);
        } else {
            super.showNetworkError(state);
        }
    }

    @Override
    public void onStateChanged(int state, boolean isRefresh, boolean isLoadMore, boolean isEmpty) {
        // On state 0 the feed item is cached, the bar is redrawn and exposure is reported once;
        // the host activity hears every state, failures included.
        super.onStateChanged(state, isRefresh, isLoadMore, isEmpty);
        if (state == 0) {
            feedItem = adapter.getFeedItem();
            refreshOperateView();
            reportExposureOnce();
        }
        if (parentCallback != null) {
            parentCallback.onStateChanged(state);
        }
    }

    private void refreshOperateView() {
        VideoDetailOperateView videoOperateView = (VideoDetailOperateView) operateView;
        videoOperateView.setCommentText(getCommentText());
        if (feedItem != null && feedItem.feed != null) {
            // Gift count and the controller's feed id are set only once a feed exists, while the
            // comment text is always updated.
            videoOperateView.setGiftCount(feedItem.feed.gitCount);
            giftAnimator.setFeedId(feedItem.feed.feedId);
        }
    }

    @Override
    public void onReplyClick() {
        // This fragment is both the publish callback, so the typed text arrives in
        // onPublish(PublishContent), and the dialog's dismiss listener.
        PublishDialogFragment dialog = PublishDialogFragment.newInstance(AppUtils.getStringSafe(R.string.comment));
        dialog.setPublishCallback(this);
        dialog.setDismissListener(this);
        dialog.show(getFragmentManager(), "TimelinePublish");
    }

    @Override
    public void onGiftClick() {
        FeedReportUtils.reportFeedDetail(feedItem == null ? null : feedItem.feed);
        // The report runs on every click, with null before a feed loads; the count rises by one
        // only when the controller's onGiftClick returns true.
        if (giftAnimator.onGiftClick()) {
            addGift(1);
        }
    }

    private void addGift(long delta) {
        if (feedItem != null && feedItem.feed != null) {
            // For example, a stored 3 with delta -5 gives -2, which is clamped to 0; nothing
            // changes before a feed has loaded.
            long gift = feedItem.feed.gitCount + delta;
            setGiftCount2(Math.max(0, gift));
        }
    }

    private void setGiftCount2(long giftCount) {
        if (feedItem != null && feedItem.feed != null) {
            // The count is written into the cached feed object, so later deltas build on it;
            // refreshOperateView then redraws the bar.
            feedItem.feed.gitCount = Math.max(0, giftCount);
            refreshOperateView();
        }
    }

    @Override
    public void onShareClick() {
        shareFeed();
    }

    @Override
    public void onPublish(PublishContent publish) {
        // Publishing needs a non-empty dataKey and non-null content; the reply's title field
        // carries dataKey and its hint field the feed id.
        if (!TextUtils.isEmpty(dataKey) && publish != null) {
            ReplyInfo reply = new ReplyInfo();
            reply.text = publish.text;
            reply.title = dataKey;
            reply.hint = getFeedId();

            PublishModel.getInstance().publish(reply);
            FeedReportUtils.reportInteract("send_interact_btn_click", getFeedId(), "1");
        }
    }

    private String getCommentText() {
        String commentText = AppUtils.getStringSafe(R.string.feed_lets_comment);
        if (hasFeed()) {
            int count = feedItem.feed.commentCount;
            // A zero count keeps the invitation text; otherwise the count, formatted by
            // TimeTextFormatter.formatCount, fills the comment-count string.
            if (count != 0) {
                commentText = AppUtils.getFormattedString(R.string.feed_people_write_comment, TimeTextFormatter.formatCount(count));
            }
        }
        return commentText;
    }

    public void shareFeed() {
        if (hasFeed()) {
            LHFeedDetail feed = feedItem.feed;
            // Does nothing before a feed has loaded; feed.feedBasic.creatorId is read with no null
            // check, so feedBasic is expected to be present.
            FeedActionHelper.shareFeed(getActivity(),
                    feed.shareItem,
                    feed.feedId,
                    5,
                    null,
                    feed.feedBasic.creatorId);
        }
    }

    public void shareMedia() {
        if (hasFeed()) {
            LHFeedDetail feed = feedItem.feed;
            // Only the first media item is used, and no menu appears when there is none;
            // isOwnFeed's result is passed as the menu's ownership flag.
            final LHMediaInfo media = FeedNavigator.getFirstMedia(feed.medias);
            if (media != null) {
                final boolean itsOwn = FeedActionHelper.isOwnFeed(feedItem);
                FeedActionHelper.showFeedMenu(getActivity(), itsOwn, media.id, feed.feedId, 0);
            }
        }
    }

    private boolean hasFeed() {
        return feedItem != null && feedItem.feed != null;
    }

    @Override
    public void onTip(String feedId) {
        // Only a tip for the feed currently shown asks the host to refresh, and a feed must have
        // loaded first.
        if (hasFeed() && TextUtils.equals(feedItem.feed.feedId, feedId)) {
            if (parentCallback != null) {
                parentCallback.onRefreshRequested();
            }
        }
    }

    @Override
    public String getPageId() {
        return "VideoDetail";
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        ArrayList<AKeyValue> values = new ArrayList<>();
        values.add(new AKeyValue("feedid", getFeedId()));
        // The creator's user id goes through String.valueOf; a null feedItem, feed or creator
        // yields an empty string.
        String vuserid = feedItem == null || feedItem.feed == null || feedItem.feed.creator == null ? "" : String.valueOf(feedItem.feed.creator.userId);
        values.add(new AKeyValue("feedvuserid", vuserid));
        return values;
    }
}
