/*
 * Lists the followers or the followed users of one user, in a footer-paged list with no pull-down
 * refresh. userId and the tab title come from the fragment arguments, and the title chooses
 * channelType, which the RelationListAdapter receives. The adapter reports each load to
 * onStateChanged, which shows the list or an empty or network-error tip. The adapter object
 * survives view recreation and is attached to each new list and loaded again.
 */
package com.tencent.moka.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.relation.RelationListAdapter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * 关注与粉丝fragment
 */
public class RelationshipFragment extends CommonFragment implements UtilCallbacks.StateListener,
        PullToRefreshBase.OnRefreshingListener {
    private View rootView;
    private PullToRefreshRecyclerView refreshLayout;
    protected ONARecyclerView recyclerView;
    private CommonTipsView tipsView;
    private long userId;
    /**
     * 0 when the tab title equals the fans string, otherwise 1. It also chooses the empty message
     * in onStateChanged.
     */
    private int channelType;
    private RelationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_relationship, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The inflated root is detached from whatever parent still holds it when the view is torn
        // down.
        if (null != rootView) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (null != viewGroup) {
                viewGroup.removeView(rootView);
            }
        }
    }

    /**
     * Order matters: the tips view and refresh list must exist before initAdapter attaches to
     * them, and the arguments must be read first because the adapter constructor takes userId and
     * channelType.
     */
    private void initViews() {
        initTipsView();
        initRecyclerView();
        readArguments();
        initAdapter();
    }

    private void initTipsView() {
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_relationship);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reloads only while a tip is shown, so taps during loading do nothing.
                if (tipsView.isTipShown()) {
                    refreshLayout.setVisibility(View.GONE);
                    tipsView.setLoading(true);
                    adapter.refresh();
                }
            }
        });
        tipsView.setLoading(true);
    }

    private void initRecyclerView() {
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.recycler_view_relationship);
        refreshLayout.setOnRefreshingListener(this);
        refreshLayout.setAutoExposureReportEnable(true);
        refreshLayout.setReportScrollDirection(true);
        // The list stays hidden until onStateChanged reports no error with isEmpty false.
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.reportExposure();

        recyclerView = refreshLayout.getRefreshableView();
    }

    private void readArguments() {
        if (getArguments() != null) {
            // With no arguments, userId and channelType keep their field defaults of 0.
            userId = getArguments().getLong("userId");
            String tabName = getArguments().getString("channelTitle");
            if (AppUtils.getStringSafe(R.string.fans).equals(tabName)) {
                channelType = 0;
            } else {
                channelType = 1;
            }
        }
    }

    private void initAdapter() {
        // The adapter is built only on the first call; each new view gets it and loads it again.
        if (adapter == null) {
            adapter = new RelationListAdapter(userId, channelType);
            adapter.setListener(this);
        }
        refreshLayout.setAdapter(adapter);
        adapter.refresh();
    }


    @Override
    public void onHeaderRefresh() {
        // 不提供下拉刷新
    }

    @Override
    public boolean isFooterRefreshable() {
        // Load-more is allowed once the last visible child's adapter position reaches the last row
        // counting headers and footers. For example, with 20 data rows, 1 header and 1 footer, the
        // threshold is 21. With no children it returns false.
        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return lastChild != null && recyclerView.getChildAdapterPosition(lastChild)
                >= adapter.getDataCount() + adapter.getHeaderCount() + adapter.getFooterCount() - 1;
    }

    @Override
    public void onFooterRefresh() {
        if (adapter != null) {
            adapter.loadMore();
        }
    }

    @Override
    public void onStateChanged(int error, boolean isComplete, boolean hasNextPage, boolean isEmpty) {
        // The footer indicator is completed on every result, before the views are switched.
        refreshLayout.completeFooterRefresh(hasNextPage, error);
        if (error == 0) {
            if (isEmpty) {
                refreshLayout.setVisibility(View.GONE);
                // channelType 1 shows the follow-empty text; 0 shows the fans-empty text.
                tipsView.showError(
                        AppUtils.getStringSafe(channelType == 1 ? R.string.user_follow_empty : R.string.user_fans_empty), R.drawable.image_grey_tips);
            } else {
                tipsView.setLoading(false);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
        }
    }
}
