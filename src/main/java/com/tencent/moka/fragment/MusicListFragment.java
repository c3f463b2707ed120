/*
 * Shows a paged grid of background-music items for one category, read from the fragment arguments,
 * with pull-down reload and load-more at the footer. onCreateView wires the refresh list, the tips
 * view and a BgMusicAdapter, and the fragment becomes the adapter's LoadListener. Each load result
 * comes back through onLoadFinish, which switches between the tips view and the list and closes
 * any active refresh indicator. Every refresh or page load goes through the adapter, and onStop
 * tells the adapter to stop playback.
 */
package com.tencent.moka.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.adapter.AbstractDataAdapter;
import com.tencent.moka.adapter.BgMusicAdapter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * 背景音乐的列表
 */

public class MusicListFragment extends CommonFragment implements AbstractDataAdapter.LoadListener {
    /**
     * Category passed to the adapter in onCreateView; it stays null when the fragment has no
     * arguments.
     */
    private String categoryData;
    private PullToRefreshRecyclerView refreshLayout;
    private ONARecyclerView recyclerView;
    private BgMusicAdapter adapter;
    private CommonTipsView tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryData = getArguments().getString("ARG_CATEGORY_DATA_KEY");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_music_list_page, container, false);
        refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout.setFooterMode(36);
        tipsView = (CommonTipsView) view.findViewById(R.id.common_tips_view_user);
        // Tapping the tips view hides it, shows loading and reloads from the start. The adapter is
        // assigned later in this same method, so it exists before any click can arrive.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsView.setVisibility(View.GONE);
                tipsView.setLoading(true);
                adapter.refresh();
            }
        });
        tipsView.setLoading(true);
        recyclerView = refreshLayout.getRefreshableView();
        // Pulling down reloads from the first page, and the footer asks the adapter for the next
        // page only when isFooterRefreshable returns true.
        refreshLayout.setOnRefreshingListener(new PullToRefreshBase.OnRefreshingListener() {
            @Override
            public void onHeaderRefresh() {
                Logger.debug("MusicEdit", "onHeaderRefreshing");
                adapter.refresh();
            }

            @Override
            public boolean isFooterRefreshable() {
                // Takes the last laid-out child and allows load-more only when it is the last
                // adapter item and its bottom edge sits at or above the list's bottom padding
                // line. For example, with 12 items, last child position 11, child bottom 900 and
                // toTop 900, it returns true; a bottom of 910 or a position of 10 returns false.
                // With no children it returns false.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild != null) {
                    int pos = recyclerView.getChildAdapterPosition(lastChild);
                    int toTop = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    return lastChild.getBottom() <= toTop && pos == recyclerView.getLayoutManager().getItemCount() - 1;
                }
                return false;
            }

            @Override
            public void onFooterRefresh() {
                Logger.debug("MusicEdit", "onFooterRefreshing");
                adapter.loadNextPage();
            }
        });

        adapter = new BgMusicAdapter();
        // The listener and category are set before the adapter is attached, so its first load
        // reports back to onLoadFinish with the right category.
        adapter.setLoadListener(this);
        adapter.setCategoryData(categoryData);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // Every position takes 1 of the 3 spans, so each row holds three items.
        recyclerView.setGridLayoutManagerWithSpan(layoutManager, new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.w8)));
        return view;
    }

    @Override
    public void onLoadFinish(int error, boolean isComplete, boolean hasMore, boolean isEmpty) {
        if (error == 0) {
            if (isEmpty) {
                if (isComplete) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_red_tips);
                    refreshLayout.setVisibility(View.GONE);
                }
            } else {
                tipsView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (isComplete) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
                refreshLayout.setVisibility(View.GONE);
            }
        }

        // Whichever refresh indicator is active is closed, with hasMore and error passed on.
        if (refreshLayout.isHeaderInRefreshState()) {
            refreshLayout.finishHeaderRefresh(hasMore, error);
        }
        if (refreshLayout.isFooterInRefreshState()) {
            refreshLayout.completeFooterRefresh(hasMore, error);
        }
    }

    @Override
    public void onStop() {
        // Playback is stopped before the superclass handles onStop.
        adapter.stopPlay();
        super.onStop();
    }

    /**
     * Every item gets spacing on its left, right and bottom. The item at layout position 0 gets no
     * top gap and triple spacing below. For example, with spacing 8 the first item has top 0 and
     * bottom 24, and every other item has top 8 and bottom 8.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            if(parent.getChildLayoutPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = spacing * 3;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
