/*
 * Feed adapter that keeps every ViewContainer it has bound, so those views can be repositioned
 * against the ONARecyclerView or told to stop auto-scrolling later.
 */
package com.tencent.moka.adapter.pager;

import android.content.Context;
import android.view.View;

import com.tencent.moka.onaview.ViewContainer;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerOnaPagerAdapter extends OnaPagerAdapter {

    /**
     * Each container is added once, on its first bind, and never removed.
     */
    private List<ViewContainer> viewList = new ArrayList<>();
    private ONARecyclerView recyclerView;

    public RecyclerOnaPagerAdapter(Context context, long targetUid, int pageType, ONARecyclerView recyclerView) {
        super(context, targetUid, pageType);
        this.recyclerView = recyclerView;
    }

    /**
     * A container is repositioned only on its first bind; later binds of the same view rely on
     * refreshRecyclerView.
     */
    @Override
    protected void bindOnaView(View itemView, int position, String label) {
        super.bindOnaView(itemView, position, label);
        if (itemView instanceof ViewContainer && !viewList.contains(itemView)) {
            viewList.add((ViewContainer) itemView);
            ((ViewContainer) itemView).onReposition(recyclerView);
        }
    }

    /**
     * Does nothing when no containers are tracked, no recycler view was given, or the recycler
     * view has no children yet.
     */
    public void refreshRecyclerView() {
        if (AppUtils.isEmpty(viewList) || recyclerView == null || recyclerView.getChildCount() <= 0) {
            return;
        }

        for (ViewContainer viewContainer : viewList) {
            viewContainer.onReposition(recyclerView);
        }
    }

    /**
     * Sends auto-scroll state 2 to every tracked, non-null container.
     */
    public void onDestroyViews() {
        if (!AppUtils.isEmpty(viewList)) {
            for (ViewContainer viewContainer : viewList) {
                if (viewContainer != null) {
                    viewContainer.onAutoScrollState(2);
                }
            }
        }
    }

}
