/*
 * Grid page of recently used videos in three columns, backed by RecentUsedAdapter. onCreateView
 * binds the list and adapter, then reads optional arguments: a vid (with its image URL) is
 * recorded in PlayHistory and played from 0, and the list is reloaded. The adapter reports its
 * item count, which toggles the empty tip, and item clicks, which save a position that onShow
 * scrolls back to while it is still in range. The list is reloaded every time the page becomes
 * visible.
 */
package com.tencent.moka.fragment3;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.adapter.RecentUsedAdapter;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.gesture.PlayHistory.HistoryItem;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.MaterialMoveListenPullToRefreshRecyclerView;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

public class RecentUsedFragment extends BaseFragment implements RecentUsedAdapter.Listener {

    private View rootView;
    private MaterialMoveListenPullToRefreshRecyclerView recyclerView;
    private ONARecyclerView listView;
    private RecentUsedAdapter adapter;
    private CommonTipsView tipsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent_used, container, false);
        initViews();
        initPlaceholder();
        // Arguments are read after initViews because refreshList needs the adapter and the list.
        loadArguments();
        return rootView;
    }

    private void loadArguments() {

        if (getArguments() != null){

            // Without a vid nothing is recorded or played, but the list is still reloaded whenever
            // arguments exist.
            String vid = getArguments().getString("vid");
            String imageUrl = getArguments().getString("img");
            if (!TextUtils.isEmpty(vid)){
                HistoryItem item = new HistoryItem();
                item.vid = vid;
                item.poster = new Poster();
                item.poster.imageUrl = imageUrl;
                PlayHistory.recordPlay(item);
                PlayHistory.startPlayback(item, 0);
            }
            refreshList();
        }
    }

    private void initPlaceholder() {

    }

    private void initViews() {

        recyclerView = (MaterialMoveListenPullToRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHeaderMode(18);
        recyclerView.setFooterMode(35);

        listView = (ONARecyclerView) recyclerView.getRefreshableView();
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_user);
        adapter = new RecentUsedAdapter();
        listView.setAdapter(adapter);
        adapter.setRecyclerView(listView);
        recyclerView.setTabIndex(3);
        listView.setMinimumHeight(AppUIUtils.getScreenHeight() - AppUIUtils.dpToPx(64));
        adapter.reloadData();
        listView.setGridLayoutManager(new GridLayoutManager(getContext(), 3));
        // The empty tip's text is set once here; onCountChanged only toggles its visibility.
        tipsView.showError("很抱歉，没有找到任何视频内容", R.drawable.image_grey_tips);
        adapter.setListener(this);

        MaterialRootLayout.addReachTopListener(listView, 0, 3, "RecentUsedFragment");

    }

    @Override
    public void onCountChanged(int count) {
        // The tip shows only for a count of zero or below; any positive count hides it.
        tipsView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(int position) {
        // The position is stored in the inherited position field so onShow can scroll back to the
        // last clicked item.
        this.position = position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        refreshList();
    }

    /**
     * Reloads the adapter data and redraws it, then rechecks the reach-top state. The null guards
     * let this run safely before onCreateView has built the views.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.reloadData();
            adapter.notifyDataSetChanged();
        }

        if (listView != null) {
            MaterialRootLayout.checkReachTop(listView, 0, 3, "RecentUsedFragment");
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Scrolling happens only for a position in [0, data count). For example, 5 with 8 items
        // scrolls, while -1 (nothing clicked) or 8 do not. A non-null listView means initViews
        // already created the adapter.
        if (listView != null && position >= 0 && position < adapter.getDataCount()) {
            listView.scrollToDataPosition(position);
        }
    }

    @Override
    public String getPageId() {
        return "MaterialRecent";
    }
}
