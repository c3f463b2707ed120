/*
 * Picks a wrapper by the view's runtime type. An ONARecyclerView gets an OnaRecyclerWrapper. A
 * PullToRefreshRecyclerView gets a PullToRefreshWrapper. Any other type, or null, gives null, so
 * callers must check the result.
 */
package com.tencent.moka.player.layout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * ViewGroup访问器生成工厂
 */
public class ViewGroupWrapperFactory {
    /**
     * 生成一个ViewGroup访问器
     *
     * @param view 输入ViewGroup
     * @return 该ViewGroup的访问器
     */
    public static ViewGroupAccessor create(ViewGroup view) {
        ViewGroupWrapper wrapper = null;

        // ONARecyclerView is tested first, so it takes precedence over the pull-to-refresh branch.
        if (view instanceof ONARecyclerView) {
            // Defaults to VERTICAL. It is replaced only when the layout manager is a
            // LinearLayoutManager, whose HORIZONTAL and VERTICAL constants share LinearLayout's
            // values; a null manager fails instanceof and keeps VERTICAL.
            int orientation = LinearLayout.VERTICAL;
            if (((ONARecyclerView) view).getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager)(((ONARecyclerView) view).getLayoutManager())).getOrientation();
            }
            wrapper = new OnaRecyclerWrapper<>((ONARecyclerView)view, orientation);
        } else if (view instanceof PullToRefreshRecyclerView) {
            int orientation = LinearLayout.VERTICAL;
            // Orientation is read from the inner list, whose layout manager is the one
            // PullToRefreshWrapper later reads children from.
            RecyclerView recyclerView = ((PullToRefreshRecyclerView) view).getRefreshableView();
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager)(recyclerView.getLayoutManager())).getOrientation();
            }
            wrapper = new PullToRefreshWrapper<>((PullToRefreshRecyclerView) view, orientation);
        }

        return wrapper;
    }
}
