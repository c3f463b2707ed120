/*
 * Feed tab fragment whose request type and report page id come from its channelIndex argument:
 * index 0 maps to type 2, 1 to type 0, and 2 to type 4. It uses a recycler-aware adapter that
 * refreshes its views while the fragment is visible and destroys them otherwise. That check runs
 * on idle scroll, after a visible header refresh, on becoming visible and on becoming invisible.
 * onDataChanged switches between the list and the tips view, shows a toast when a visible result
 * brings nothing new, and reports type-0 network refresh results. After item removals it shows an
 * empty message or loads more when few items remain.
 */
package com.tencent.moka.fragment2;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.action.BadgeManager;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.adapter.pager.RecyclerOnaPagerAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 最新发布、关注Fragment；
 */

public class TimelineFragment extends BaseFeedFragment {

    /**
     * Only the idle scroll state matters; the adapter updates its views once scrolling settles.
     */
    private RecyclerView.OnScrollListener scrollRefreshListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateAdapterVisibility();
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        // Added after super.initViews, which creates recyclerView.
        addScrollRefreshListener();
    }

    private void addScrollRefreshListener() {
        recyclerView.addOnScrollListener(scrollRefreshListener);
    }

    protected int getLayoutId() {
        return R.layout.fragment_chapter_list;
    }

    /**
     * Valid only when userId is nonzero after the login check; a blank id string leaves userId at
     * its previous value.
     */
    @Override
    protected boolean hasValidUserId() {
        updateRequestType();
        if (LoginManager.getInstance().isLogined()) {
            String userIdStr = LoginManager.getInstance().getVuserId();
            if (!AppUtils.isBlank(userIdStr)) {
                // A non-numeric id string makes parseLong throw NumberFormatException.
                userId = Long.parseLong(userIdStr);
            }
        }
        return userId != 0;
    }

    @Override
    protected void setupAdapter() {
        if (adapter == null) {
            // Built before super.setupAdapter so the base skips its default adapter; this adapter
            // is given the list itself.
            adapter = new RecyclerOnaPagerAdapter(getActivity(), userId, requestType, recyclerView);
        }
        super.setupAdapter();
    }

    @Override
    public void onDataChanged(int i, boolean isCache, boolean isHeaderRefresh, boolean hasNextPage,
                              boolean isDataError, boolean hasNew) {
        super.onDataChanged(i, isCache, isHeaderRefresh, hasNextPage, isDataError, hasNew);
        if (isHeaderRefresh && isAdded() && shouldDispatchVisible()) {
            // Returning false makes the idle handler run once, the next time the main queue has no
            // pending messages, after the refreshed items have been processed.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    updateAdapterVisibility();
                    return false;
                }
            });
        }
        if (!isDataError) {
            tipsView.setLoading(false);
            refreshView.setVisibility(View.VISIBLE);
            startPlayerIfReady();
        } else {
            // On an error, i == 0 shows the empty-content message and any other value shows the
            // network-error info; the list is hidden in both cases.
            if (i == 0) {
                refreshView.setVisibility(View.GONE);
                tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_red_tips);
            } else {
                refreshView.setVisibility(View.GONE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
            }
        }

        if (shouldDispatchVisible()) {
            // Shown for every result that reports nothing new while the fragment is visible,
            // including footer loads and errors.
            if (!hasNew) {
                ToastUtils.showToast(AppUtils.getStringSafe(R.string.feed_no_new));
            }
        }
        reportRefreshResult(i, isCache, isHeaderRefresh, hasNextPage, isDataError, hasNew);
    }

    @Override
    public void onRemoveAnimationDone() {
        super.onRemoveAnimationDone();
        // Runs 300 ms after removals finish. An empty feed shows the empty-content message; fewer
        // than 6 loaded items with a next page load the next page.
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayerIfReady();
                int loadedSize = adapter.getLoadedCount();
                if (loadedSize <= 0) {
                    refreshView.setVisibility(View.GONE);
                    tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_red_tips);
                } else if (hasNextPage && loadedSize < 6) {
                    adapter.stopLoading();
                }
            }
        }, 300);
    }

    @Override
    public boolean isUserVisible() {
        // Visible only when the base check passes, HomeActivity is on tab 0, and its current
        // channel index equals this fragment's channelIndex argument.
        boolean b = super.isUserVisible() && HomeActivity.getInstance() != null
                && getArguments() != null
                && HomeActivity.getInstance().getCurrentTab() == 0
                && HomeActivity.getInstance().getChannelIndex()
                   == getArguments().getInt("channelIndex");
        MokaLog.debug("TimelineFragment", "TimelineFragment -> isForegroundInActivity: " + b
            + "; tabIndex = " + (HomeActivity.getInstance() != null
                                     ? HomeActivity.getInstance().getCurrentTab() : null)
            + "; channelIndex = " + (HomeActivity.getInstance() != null
                                         ? HomeActivity.getInstance().getChannelIndex() : null)
            + "; CHANNEL_INDEX = " + (getArguments() != null
                                          ? getArguments().getInt("channelIndex") : null));
        return b;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        MokaLog.debug("TimelineFragment", "TimelineFragment -> onFragmentVisible: mRequestType = "
            + requestType + "; this = " + this);
        // Stores channelIndex 0 or 2 as given and any other value as 1.
        AppUtils.putInt("home_recommend_pager_channel_index", resolveChannelIndex());
        // Posted so the visibility update runs after the current main-thread work; onDestroy
        // cancels it if it is still pending.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateAdapterVisibility();
            }
        });
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        MokaLog.debug("TimelineFragment", "TimelineFragment -> onFragmentInVisible: mRequestType = "
            + requestType + "; this = " + this);
        // The adapter was built as a RecyclerOnaPagerAdapter in setupAdapter, so the cast holds.
        if (adapter != null) {
            ((RecyclerOnaPagerAdapter) adapter).onDestroyViews();
        }
    }

    @Override
    public String getPageId() {
        // requestType is refreshed from the arguments first, so the id matches the channel even
        // before loading starts; unknown types fall back to the base page id.
        updateRequestType();
        String id = "";
        switch (requestType) {
            case 0:
                id = "HomeTab_TimelineFeeds";
                break;
            case 2:
                id = "HomeTab_AttentionFeeds";
                break;
            case 4:
                id = "HomeTab_Explore";
                break;
            default:
                break;
        }

        return TextUtils.isEmpty(id) ? super.getPageId() : id;
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        // For type 4 the has_badge value comes first, followed by any base params; other types
        // return the base params unchanged.
        if (requestType == 4) {
            ArrayList<AKeyValue> list = new ArrayList<>();
            list.add(new AKeyValue("has_badge", String.valueOf(BadgeManager.getInstance().isLoading())));
            if (super.getExtraReportParams() != null) {
                list.addAll(super.getExtraReportParams());
            }
            return list;
        } else {
            return super.getExtraReportParams();
        }
    }

    /**
     * Channel indexes other than 0, 1 and 2 leave requestType unchanged.
     */
    private void updateRequestType() {
        if (getArguments() != null) {
            if (getArguments().getInt("channelIndex") == 0) {
                requestType = 2;
            } else if (getArguments().getInt("channelIndex") == 1) {
                requestType = 0;
            } else if (getArguments().getInt("channelIndex") == 2) {
                requestType = 4;
            }
        }
    }

    private int resolveChannelIndex() {
        // Defaults to 1 when arguments are missing or hold any index other than 0 or 2.
        int channelIndex = 1;
        if (getArguments() != null) {
            if (getArguments().getInt("channelIndex") == 0) {
                channelIndex = 0;
            } else if (getArguments().getInt("channelIndex") == 2) {
                channelIndex = 2;
            }
        }
        return channelIndex;
    }

    private void updateAdapterVisibility() {
        if (adapter != null) {
            // Does nothing until both the adapter and the refresh view exist.
            if (refreshView == null) {
                return;
            }
            if (shouldDispatchVisible()) {
                ((RecyclerOnaPagerAdapter) adapter).refreshRecyclerView();
            } else {
                ((RecyclerOnaPagerAdapter) adapter).onDestroyViews();
            }
        }
    }

    private void reportRefreshResult(int i, boolean isCache, boolean isHeaderRefresh, boolean hasNextPage,
                              boolean isDataError, boolean hasNew) {
        // Reports only type 0, non-cache results with i == 0. refresh_type is 0 for a header
        // refresh and 1 otherwise; result is 0 when the no-more footer applies or a header refresh
        // brought nothing new. Example: footer load with no next page and no error gives type 1,
        // result 0.
        if (requestType == 0 && !isCache && i == 0) {
            int refreshType = isHeaderRefresh ? 0 : 1;
            int refreshRet = isHeaderRefresh && !hasNew ? 0 : 1;
            boolean shouldShowNoMore = shouldShowNoMore(isHeaderRefresh, hasNextPage, isDataError);
            int result = shouldShowNoMore ? 0 : refreshRet;
            EventReporter.trackEventWithParams("moka_refresh", "refresh_type",
                String.valueOf(refreshType), "refresh_result", String.valueOf(result));
        }
    }
}
