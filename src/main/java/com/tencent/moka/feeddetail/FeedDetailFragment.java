/*
 * Shows one feed with its comment list. A PrimaryCommentAdapter built from the dataKey argument
 * loads the data and reports back through onStateChanged. After each successful load, that method
 * caches the feed, binds it to the comment operate bar and reports exposure once. Header pulls
 * reload, and reply taps open the reply dialog for the primary feed. The cached root feed id also
 * goes into tracking parameters.
 */
package com.tencent.moka.feeddetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.comment.adapter.PrimaryCommentAdapter;
import com.tencent.moka.comment.feed.FeedReplyDialog;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.view.operation_bar.BaseFeedOperateView;
import com.tencent.moka.comment.view.operation_bar.CommentOperateView;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class FeedDetailFragment extends BaseDetailFragment
    implements BaseFeedOperateView.ReplyClickListener, UtilCallbacks.StateListener, PullToRefreshBase.OnRefreshingListener {
    private PrimaryCommentAdapter adapter;
    private PrimaryFeedItem feedInfo;

    private String dataKey;
    private boolean enableKeyboardAutoOpen;

    public static FeedDetailFragment newInstance(String dataKey, boolean enableKeyboardAutoOpen) {
        FeedDetailFragment fragment = new FeedDetailFragment();
        fragment.setArguments(buildArguments(dataKey, enableKeyboardAutoOpen));
        return fragment;
    }

    @NonNull
    protected static Bundle buildArguments(String dataKey, boolean enableKeyboardAutoOpen) {
        Bundle args = new Bundle();
        args.putString("dataKey", dataKey);
        args.putBoolean("enableKeyboardAutoOpen", enableKeyboardAutoOpen);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.dataKey = args.getString("dataKey");
        // A missing flag defaults to false, so the comment input opens by itself only when a
        // caller asks for it.
        this.enableKeyboardAutoOpen = args.getBoolean("enableKeyboardAutoOpen", false);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loading can start only after super.onCreateView, because that call runs initAdapter.
        refreshFeed();
        bindPlayerContainerView((ViewGroup) pullRefreshView.getRefreshableView(),adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.collectPlayKeys();
        }
    }

    @Override
    protected void initAdapter() {
        // Before the adapter is attached to the list, this fragment is registered as its callback
        // and view listener, and the comment handler as its data listener.
        adapter = new PrimaryCommentAdapter(dataKey);
        adapter.setCallback(this);
        adapter.addViewListener(this);
        adapter.addDataListener(commentManager);
        pullRefreshView.setAdapter(adapter);
    }

    @Override
    protected void initOperateView(View view) {
        super.initOperateView(view);
        // Must follow super, which looks up operateView; reply taps then reach onReplyClick.
        operateView.setBaseFeedOperateListener(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.layout_fragment_feed_detail;
    }

    @Override
    protected int getRefreshContainerId() {
        return R.id.feed_detail_container;
    }

    @Override
    protected int getOperateViewId() {
        return R.id.feed_detail_operate_view;
    }

    @Override
    protected int getTipsViewId() {
        return R.id.feed_detail_tips;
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
        // The last argument is 2 here and 1 on the video detail page; the feed id stays empty
        // until a successful load sets feedInfo.
        FeedReportUtils.reportInteract("send_interact_btn_exposure", getRootFeedId(), "2");
    }

    private String getRootFeedId() {
        // Returns "" before the first successful load; otherwise the root id goes through
        // getStringOrDefault with "" as the default.
        return feedInfo != null ? AppUtils.getStringOrDefault(feedInfo.getRootId(), "") : "";
    }

    @Override
    public void onHeaderRefresh() {
        refreshFeed();
    }

    @Override
    public boolean isFooterRefreshable() {
        RecyclerView listView = (RecyclerView) pullRefreshView.getRefreshableView();
        // Load-more is offered only while the list's last item is visible.
        return AppUIUtils.isLastItemVisible(listView);
    }

    @Override
    public void onFooterRefresh() {
        // A footer pull calls stopLoading on the adapter rather than startLoading.
        adapter.stopLoading();
    }

    @Override
    public void onStateChanged(int state, boolean isRefresh, boolean isLoadMore, boolean isEmpty) {
        // Base handling runs first so the views update before the feed is read; on state 0 the new
        // feed is cached and bound, and exposure is reported at most once.
        super.onStateChanged(state, isRefresh, isLoadMore, isEmpty);
        if (state == 0) {
            feedInfo = adapter.getCurrentInfo();
            bindOperateFeed(feedInfo);
            reportExposureOnce();
        }
    }

    private void bindOperateFeed(PrimaryFeedItem feedInfo) {
        // The cast requires the layout's operate view to be a CommentOperateView.
        CommentOperateView operateView = (CommentOperateView) this.operateView;
        operateView.bindFeed(feedInfo);
    }

    @Override
    public void onReplyClick() {
        // Nothing happens until a feed with a primary feed has loaded. The primary feed id fills
        // both id arguments, and this.listener is whatever onPublish last stored, which may still
        // be null.
        if (commentManager != null  && feedInfo != null && feedInfo.getPrimaryFeed() != null) {
            final CirclePrimaryFeed primaryFeed = feedInfo.getPrimaryFeed();
            if(primaryFeed!=null) {
                FeedReplyDialog.showReplyDialog(primaryFeed.user, false,
                        primaryFeed.feedId, primaryFeed.feedId,
                        this.feedInfo.getRootId(), primaryFeed.dataKey, true,
                        this.listener, getActivity().getSupportFragmentManager(), "tag_reply_primary");
            }
        }
    }

    @Override
    public String getPageId() {
        return "FeedDetail";
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        ArrayList<AKeyValue> values = new ArrayList<>();
        // The feedid value is empty before the first successful load.
        values.add(new AKeyValue("feedid",getRootFeedId()));
        return values;
    }
}
