/*
 * Shows one channel's templated list in a pull-to-refresh recycler, with a tips view for the
 * loading, error and empty states. onCreate reads the channel id from the arguments. onCreateView
 * builds the views, then createAdapter makes the adapter and starts loading that id, so the id has
 * to be read first. Header pulls and tips-view taps call refreshData, and footer pulls call
 * adapter.reload. The adapter reports back through onResult, where this fragment is registered as
 * its callback; onResult switches between the tips and the list and ends whichever refresh
 * animation is running. Subclasses change the layout, adapter and refresh behaviour through the
 * protected hooks.
 */
package com.tencent.moka.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.adapter.TempletListAdapter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.MaterialMoveListenPullToRefreshRecyclerView;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * 含有频道列表的页面基类
 */
public class ChannelListFragment extends BaseFragment implements TempletListAdapter.PageCallback {

    protected final String TAG = ChannelListFragment.class.getSimpleName();

    protected MaterialMoveListenPullToRefreshRecyclerView recyclerView;
    protected ONARecyclerView listView;
    protected CommonTipsView tipsView;
    protected TempletListAdapter adapter;

    protected String channelId;
    /**
     * created is set at the end of onCreate and loaded at the end of onCreateView, so isLoaded
     * tells callers that the views and the adapter exist.
     */
    protected boolean created = false;
    protected boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.channelId = getArguments().getString("ARG_ChannelItemId");
        }
        this.created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(getLayoutId(), container, false);

        recyclerView = (MaterialMoveListenPullToRefreshRecyclerView) rootView.findViewById(R.id
                .recycler_view);
        recyclerView.setHasFooter(true );
        recyclerView.setAutoExposureReportEnable(true);
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_user);
        // Tapping the tips view retries the load: it hides the tips, puts them into the loading
        // state and refreshes.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsView.setVisibility(View.GONE);
                tipsView.setLoading(true);
                refreshData();
            }
        });
        // The view starts in the loading state until the first onResult decides what to show.
        tipsView.setLoading(true);
        // This hook runs before the refreshable list is fetched and before the adapter is
        // attached, so a subclass can configure the pull view first.
        onListViewCreated(recyclerView);
        recyclerView.setFooterMode(36);
        listView = (ONARecyclerView) recyclerView.getRefreshableView();
        recyclerView.setOnRefreshingListener(new PullToRefreshBase
                .OnRefreshingListener() {
            @Override
            public void onHeaderRefresh() {
                Logger.debug(TAG, "onHeaderRefreshing");
                refreshData();
            }

            @Override
            public boolean isFooterRefreshable() {
                // Footer loading is allowed only when the last laid-out child is the adapter's
                // last item and its bottom edge is at or above the list's inner bottom (list
                // bottom minus bottom padding). For example, with 20 items, a last child at
                // position 19 with bottom 980 against an inner bottom of 1000 gives true, while
                // position 18 gives false. A null child gives false.
                View view = listView.getLayoutManager().getChildAt(listView.getLayoutManager().getChildCount() - 1);
                if (view != null) {
                    int position = listView.getChildAdapterPosition(view);
                    int bottom = listView.getBottom() - listView.getPaddingBottom();
                    if (view.getBottom() <= bottom && position == listView.getLayoutManager().getItemCount() - 1) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onFooterRefresh() {
                Logger.debug(TAG, "onFooterRefreshing");
                adapter.reload();
            }
        });
        // createAdapter assigns the adapter field, so it must run before setCallback and
        // setAdapter.
        createAdapter();
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        loaded = true;
        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.layout_move_listen_chapter_list_view;
    }

    /**
     * Both a header pull and a tips retry end up here, and a subclass can override this to refresh
     * differently.
     */
    protected void refreshData(){
        adapter.refresh();
    }

    protected void createAdapter() {
        adapter = new TempletListAdapter(getContext());//列表适配器
        // Loading starts as soon as the adapter exists, using the channel id from onCreate, which
        // stays null when no arguments were given.
        adapter.loadData(channelId);
    }

    protected void onListViewCreated(View rootView){

    }

    /**
     * A non-zero from shows the network error and hides the list, but only when remote is true;
     * otherwise the current view is kept. A remote result with from 0 that is empty shows the
     * empty message, an empty result that is not remote changes nothing, and any non-empty result
     * shows the list. In every case a running header or footer refresh is finished with hasMore
     * and from.
     */
    @Override
    public void onResult(int from, boolean remote, boolean hasMore, boolean isEmpty, Object extra) {
        if (from != 0) {
            if (remote) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
                recyclerView.setVisibility(View.GONE);
                recyclerView.onDataRefreshed(true);
            }
        } else if (isEmpty) {
            if (remote) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable
                        .image_red_tips);
                recyclerView.setVisibility(View.GONE);
            }
        } else{

            tipsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (recyclerView.isHeaderInRefreshState()) {
            recyclerView.finishHeaderRefresh(hasMore, from);
        }
        if (recyclerView.isFooterInRefreshState()) {
            recyclerView.completeFooterRefresh(hasMore, from);
        }
    }
}
