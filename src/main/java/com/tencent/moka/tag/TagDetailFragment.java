/*
 * Hosts a tag detail page: a resizable banner above a pull-to-refresh feed list, with a title bar
 * and a bottom action bar filled from the server response. onCreateView checks the arguments,
 * inflates and wires the views, then hands the feed to a TagFeedAdapter. The adapter reports each
 * load back through onStateChanged, which switches between the tips view and the list and, after a
 * successful refresh, fills the title bar, banner and action bar. Drag events from the
 * NestScrollLayout resize the banner container between TagResources.backIconRes and
 * bannerMaxHeight, which is measured after the banner lays out. Playback is bound to the list
 * through the PlayerFragment base and paused whenever the list scrolls.
 */
package com.tencent.moka.tag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.fragment.PlayerFragment;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.onaview.local.NoMoreView;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.MKTagBanner;
import com.tencent.moka.protocol.jce.MKTagDetailResponse;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageTracker;
import com.tencent.moka.tag.view.TagDetailActionBar;
import com.tencent.moka.tag.view.TagDetailBanner;
import com.tencent.moka.tag.view.TagDetailTitleBar;
import com.tencent.moka.tag.view.TagDetailTitleBar.TitleClickListener;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;
import com.tencent.qqlive.utils.StringUtils;

import java.lang.ref.WeakReference;

public class TagDetailFragment extends PlayerFragment implements ActionListener, NestScrollLayout.OnInterceptTouchEventListener,
        TagDetailBanner.ImageLoadListener, TagDetailTitleBar.TitleClickListener, UtilCallbacks.StateListener, PullToRefreshBase.OnRefreshingListener {

    /**
     * Required: readArguments fails when it is empty, and the adapter loads the feed by it.
     */
    private String dataKey;
    private String reportCaseId;
    /**
     * One-shot scroll target: scrollToSelectedVid clears it after the first non-empty load, so
     * later loads leave the scroll position alone.
     */
    private String selectVid;

    private View rootView;
    private TagDetailTitleBar titleBar;
    private CommonTipsView tipsView;

    private FrameLayout bannerContainer;
    private TagDetailBanner banner;

    private PullToRefreshRecyclerView refreshRecyclerView;
    private ONARecyclerView listView;
    private TagDetailActionBar actionBar;

    private NoMoreView noMoreView;

    private TagFeedAdapter adapter;

    /**
     * Held weakly, so onBackRequested silently does nothing once the listener object has been
     * collected.
     */
    private WeakReference<TitleClickListener> titleBarListener;

    /**
     * Replaced from the adapter's current page on every load with state 0; bindShareInfo,
     * showBanner and showActionBar read it.
     */
    private MKTagDetailResponse tagDetailResponse;

    /**
     * Posted exposure tasks run on the main thread; onDestroy drops any still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field so onDestroyView can unregister it if the one-shot layout callback never
     * fired.
     */
    private ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener;
    /**
     * Banner height from the last layout pass, 0 until measured; upper clamp for dragging and the
     * reference height passed to the title bar.
     */
    private int bannerMaxHeight;

    /**
     * Registered as the adapter's exposure listener and returns true for every item. Only view
     * types 1003 and 1002 act, and only while shouldDispatchVisible holds.
     */
    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public boolean onItemClick(ViewModel item, View view, int position) {
            if (item.getViewType() == 1003){
                if (refreshRecyclerView != null && shouldDispatchVisible()) {
                    refreshRecyclerView.reportInitialExposure();
                }
                return true;
            }
            if(item.getViewType() == 1002){
                if (null != adapter && shouldDispatchVisible()) {
                    adapter.setPlayController(item);
                }
                return true;
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Without a usable dataKey no view is built: a toast is shown and null is returned, so
        // every view field stays null.
        if (readArguments()) {
            rootView = inflater.inflate(R.layout.fragment_tag_detail, container, false);
            initTitleBar();
            initTipsView();
            initBanner();
            initRecyclerView();
            initActionBar();
            initNoMoreView();
            // Must come after initRecyclerView, because the adapter is attached to
            // refreshRecyclerView and the player is bound to listView.
            initAdapter();
            view = rootView;
        } else {
            ToastUtils.show(AppUtils.getStringSafe(R.string.parameter_error));
            view = null;
        }

        return view;
    }

    @Override
    public void onHeaderRefresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Returns true only when the last attached child is fully inside the padded list bottom and is
     * the last adapter position. Example: bottom 1000, padding 20 gives 980; a last child ending
     * at 975 at position 11, with 10 data rows, 1 header and 1 footer (12 total), passes 11 >= 11.
     */
    @Override
    public boolean isFooterRefreshable() {
        // 是否显示加载更多，取决于最后一个Item是否完全显示
        boolean show = false;
        // With no children this asks for index -1 and gets null, so an empty list never loads
        // more.
        View childView = listView.getChildAt(listView.getChildCount() - 1);
        if (null != childView) {
            // 列表底 Y 坐标
            int listBottom = listView.getBottom() - listView.getPaddingBottom();
            // ListView中Item的列表底 Y 坐标
            int itemBottom = childView.getBottom();

            final int lastVisiblePosition = listView.getChildAdapterPosition(childView);
            final int allCount = adapter.getDataCount() + adapter.getHeaderCount() + adapter.getFooterCount();
            // 最后一个Item完全显示，才加载更多
            if (itemBottom <= listBottom && lastVisiblePosition >= allCount - 1) {
                show = true;
            }
        }
        return show;
    }

    @Override
    public void onFooterRefresh() {
        // 加载更多
        if (adapter != null) {
            adapter.loadMore();
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (refreshRecyclerView != null) {
            refreshRecyclerView.setRecordPageId(PageTracker.getPageId());
            refreshRecyclerView.setPageProperties(EventReporter.pageStateProperties());
        }
        // Exposure is reported only when the list already has rows; posting defers it until the
        // current callback has returned.
        if (null != refreshRecyclerView && refreshRecyclerView.getRefreshableView().getChildCount() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshRecyclerView.reportExposure();
                    refreshRecyclerView.reportInitialExposure();
                }
            });
        }
    }

    /**
     * State 0 counts as success. A non-empty result reveals the list and banner container; an
     * empty one calls setMuted(state == 0), which shows the empty-content tip for state 0 and the
     * network error for any other state.
     */
    @Override
    public void onStateChanged(int state, boolean isRefresh, boolean hasFooter, boolean isEmpty) {
        if (isRefresh) {
            refreshRecyclerView.setRecordPageId(PageTracker.getPageId());
            refreshRecyclerView.setPageProperties(EventReporter.pageStateProperties());
            refreshRecyclerView.onDataRefreshed(true);
            refreshRecyclerView.finishHeaderRefresh(hasFooter, state);
        }
        // Runs for header refreshes too, so the footer never stays stuck loading.
        refreshRecyclerView.completeFooterRefresh(hasFooter, state);
        if (!isEmpty) {
            tipsView.setLoading(false);
            bannerContainer.setVisibility(View.VISIBLE);
            refreshRecyclerView.setVisibility(View.VISIBLE);
            scrollToSelectedVid();
            startPlayerIfReady();
        } else {
            if (state == 0) {
                setMuted(true);
            } else {
                setMuted(false);
            }
        }
        // Banner, share info and action bar are rebuilt only after a successful refresh;
        // successful load-more pages just replace the stored response.
        if (state == 0) {
            if (adapter.getCurrentResponse() != null) {
                tagDetailResponse = adapter.getCurrentResponse().getResponse();
            }
            if (isRefresh) {
                bindShareInfo();
                showBanner();
                showActionBar();
            }
        }
        // The footer is added or removed only while the list is visible. Example: a load-more that
        // returns with hasFooter false adds noMoreView.
        if(refreshRecyclerView.getVisibility()==View.VISIBLE){
            if(shouldShowNoMore(isRefresh, hasFooter, isEmpty)){
                listView.addFooterView(noMoreView);
            }else{
                listView.removeFooterView(noMoreView);
            }
        }
    }

    /**
     * An empty first page never shows the no-more footer; otherwise it shows exactly when there is
     * no loading footer.
     */
    private boolean shouldShowNoMore(boolean isRefresh, boolean hasFooter, boolean isEmpty) {
        if(isRefresh && isEmpty){
            return false;
        }
        return !hasFooter;
    }

    @Override
    public void onAction(Action action, View view, Object object) {
        ActionManager.openAction(action, getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches rootView from its parent so the view can be attached again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        if (banner != null) {
            banner.getViewTreeObserver().removeGlobalOnLayoutListener(bannerLayoutListener);
        }
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true when the drag is consumed by resizing the banner, and never while the error tip
     * is shown. Example: height 400 and offset -50 give 350, then clamped to the range
     * [TagResources.backIconRes, bannerMaxHeight].
     */
    @Override
    public boolean onInterceptTouchEvent2(MotionEvent event, boolean isScrolledDown, float offset) {
        boolean intercepted = false;
        if (tipsView.isErrorShown()) {
            return intercepted;
        }
        int bannerHeight = bannerContainer.getHeight();
        boolean allowDragBanner = canDragBanner(isScrolledDown, isListAtTop(), bannerHeight);
        if (allowDragBanner) {
            intercepted = true;
            // 容器高度
            ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
            int targetHeight = (int) (bannerHeight + offset);
            if(targetHeight <= TagResources.backIconRes){
                targetHeight = TagResources.backIconRes;
            }else if(targetHeight >= bannerMaxHeight){
                targetHeight = bannerMaxHeight;
            }
            params.height = targetHeight;
            bannerContainer.setLayoutParams(params);
            // Gives the title bar the current height against the maximum so it can follow the
            // collapse.
            updateBannerHeight(targetHeight);
        }
        return intercepted;
    }

    @Override
    public void onBackRequested() {
        if (titleBarListener != null) {
            TitleClickListener listener = titleBarListener.get();
            if (listener != null) {
                listener.onBackRequested();
            }
        }
    }

    @Override
    public void onBannerResized() {
        // The banner changed size, so bannerMaxHeight is measured again.
        observeBannerLayout();
    }

    public void setTitleBarListener(TitleClickListener listener) {
        this.titleBarListener = new WeakReference<>(listener);
    }

    /**
     * Reads "dataKey", "reportCaseID" and "selectVid". Only dataKey decides success; the other two
     * may stay null.
     */
    private boolean readArguments() {
        boolean argOK = false;
        Bundle args = getArguments();
        if (args != null) {
            dataKey = args.getString("dataKey");
            reportCaseId = args.getString("reportCaseID");
            selectVid = args.getString("selectVid");
            if (!TextUtils.isEmpty(dataKey)) {
                argOK = true;
            }
        }
        return argOK;
    }

    private void initTitleBar() {
        titleBar = (TagDetailTitleBar) rootView.findViewById(R.id.titleBar_tag_detail);
        titleBar.setTitleClickListener(this);
    }

    private void initTipsView() {
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_tag);
        // Taps retry only while a tip is shown: the list is hidden, loading is shown and the feed
        // is reloaded from the start.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsView.isTipShown()) {
                    refreshRecyclerView.setVisibility(View.GONE);
                    tipsView.setLoading(true);
                    adapter.refresh();
                }
            }
        });
        // Loading is shown until the first onStateChanged.
        tipsView.setLoading(true);
    }

    private void initBanner() {
        NestScrollLayout nestScrollLayout = (NestScrollLayout) rootView.findViewById(R.id.tag_detail_root);
        nestScrollLayout.setOnInterceptTouchEventListener(this);
        bannerContainer = (FrameLayout) rootView.findViewById(R.id.tag_banner_container);
        banner = (TagDetailBanner) rootView.findViewById(R.id.banner_tag_detail);
        banner.setBannerImageLoadListener(this);
        // Hidden until a load returns data or a successful refresh calls showBanner.
        bannerContainer.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        refreshRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.recyclerView_tag_detail);
        refreshRecyclerView.setOnRefreshingListener(this);
        refreshRecyclerView.setAutoExposureReportEnable(true);
        refreshRecyclerView.setReportScrollDirection(true);
        // Hidden until the first non-empty result; the loading tips view covers the page until
        // then.
        refreshRecyclerView.setVisibility(View.GONE);
        refreshRecyclerView.reportExposure();
        listView = refreshRecyclerView.getRefreshableView();
        // Any scroll pauses playback, and scroll state changes go to the player base through
        // onScreenStateChanged.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                pausePlayer();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScreenStateChanged(newState);
            }
        });
    }

    private void initActionBar() {
        actionBar = (TagDetailActionBar) rootView.findViewById(R.id.actionBar_tag_detail);
        actionBar.setVisibility(View.GONE);
    }

    private void initNoMoreView() {
        noMoreView = new NoMoreView(getActivity());
    }

    private void initAdapter() {
        // An adapter that already exists is reused, so its data survives the view being rebuilt.
        if (adapter == null) {
            adapter = new TagFeedAdapter(getActivity(), dataKey);
        }
        adapter.setLoadListener(this);
        adapter.setActionListener(this);
        adapter.setExposureListener(itemClickListener);
        refreshRecyclerView.setAdapter(adapter);
        adapter.collectPlayKeys();
        setupList();
    }

    /**
     * Registers a one-shot layout listener that removes itself, records the banner height as
     * bannerMaxHeight and, when it is positive, fixes the banner's layout height to that measured
     * value.
     */
    private void observeBannerLayout() {
        if (banner != null) {
            ViewTreeObserver vto = banner.getViewTreeObserver();
            bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    bannerMaxHeight = banner.getHeight();
                    if(bannerMaxHeight>0){
                        ViewGroup.LayoutParams params = banner.getLayoutParams();
                        if(params!=null){
                            params.height = bannerMaxHeight;
                            banner.setLayoutParams(params);
                        }
                    }
                }
            };
            vto.addOnGlobalLayoutListener(bannerLayoutListener);
        }
    }

    private void setupList() {
        // Releases any current player before binding playback to this list and adapter.
        releasePlayer();
        bindPlayerContainerView(listView, adapter);
    }

    /**
     * Hides the list and moves the tips view below the banner container when the content is empty,
     * or below the title bar on error; the error case also resets the title bar and hides the
     * banner and action bar.
     */
    private void setMuted(boolean muted) {
        refreshRecyclerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
        if (muted) {
            params.addRule(RelativeLayout.BELOW, R.id.tag_banner_container);
            tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_grey_tips);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.titleBar_tag_detail);
            titleBar.resetToDefault();
            banner.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
        }
    }

    /**
     * Does nothing without a selectVid; otherwise jumps to that video's data position once.
     */
    private void scrollToSelectedVid() {
        if (!StringUtils.isNotEmpty(selectVid)) {
            return;
        }
        int position = adapter.findPositionByVid(selectVid);
        listView.scrollToDataPosition(position);
        selectVid = "";
    }

    /**
     * With no tagBanner the title bar gets an empty title and style 0.
     */
    private void bindShareInfo() {
        if (tagDetailResponse != null) {
            String bannerTitle = "";
            int style = 0;
            MKTagBanner tagBanner = tagDetailResponse.tagBanner;
            if (tagBanner != null) {
                bannerTitle = tagBanner.title;
                style = tagBanner.style;
            }
            titleBar.setData(style, reportCaseId, bannerTitle, tagDetailResponse.shareItem);
        }
    }

    private void showBanner() {
        bannerContainer.setVisibility(View.VISIBLE);
        banner.setVisibility(View.VISIBLE);
        banner.setData(tagDetailResponse.tagBanner);
        observeBannerLayout();
    }

    private void showActionBar() {
        if(tagDetailResponse==null){
            return;
        }
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTagInfo(reportCaseId, tagDetailResponse.tagBanner != null ? tagDetailResponse.tagBanner.title : "");
        actionBar.bindItem(tagDetailResponse.creativeAction);
    }

    /**
     * Also true when there is no list or it has no rows, so an empty list never blocks dragging.
     */
    private boolean isListAtTop() {
        return refreshRecyclerView == null || refreshRecyclerView.getRefreshableView() == null
                || refreshRecyclerView.getRefreshableView().getChildCount() == 0
                || refreshRecyclerView.getRefreshableView().getChildAt(0).getTop() == 0;
    }

    /**
     * Dragging is only allowed while the refresh view reports it is at its top. With
     * isScrolledDown the banner may move only while it is taller than TagResources.backIconRes;
     * otherwise the first row must sit at top 0 and the banner be shorter than bannerMaxHeight.
     */
    private boolean canDragBanner(boolean isScrolledDown, boolean isListAtTop, int bannerHeight) {
        boolean allowDragBanner = false;
        if (refreshRecyclerView != null && refreshRecyclerView.isAtTop()) {
            if (isScrolledDown) {
                allowDragBanner = bannerHeight > TagResources.backIconRes;
            } else if (isListAtTop) {
                allowDragBanner = bannerHeight < bannerMaxHeight;
            }
        }
        return allowDragBanner;
    }

    private void updateBannerHeight(int height) {
        titleBar.onScrolled(bannerMaxHeight, height);
    }

}
