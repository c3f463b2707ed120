/*
 * Channel list used on the material screen. It adds side margins to the list, tags its recycler
 * view and registers a reach-top listener. It also sets the adapter's retry count to 0 both when
 * the adapter is created and before every refresh. For the user to see it, the parent's visibility
 * check must pass and the hosting MaterialActivity must not be showing its list.
 */
package com.tencent.moka.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.activity.MaterialActivity;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.layout.MaterialRootLayout;

public class MaterialTopicFragment extends ChannelListFragment {
    @Override // com.tencent.moka.fragment3.ChannelListFragment
    protected void onListViewCreated(View listView) {
        // The list's layout params must be MarginLayoutParams. Both margins are changed on the
        // existing params object.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        layoutParams.leftMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
        layoutParams.rightMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.setChildTag(MaterialTopicFragment.class.getSimpleName());
        MaterialRootLayout.addReachTopListener(this.listView, 2, 0, "VideoMaterialFragment");
        return rootView;
    }

    @Override // com.tencent.moka.fragment3.ChannelListFragment
    protected void createAdapter() {
        super.createAdapter();
        // The retry count is set right after the parent creates the adapter, and refreshData sets
        // it again before each reload.
        this.adapter.setRetryCount(0);
    }

    @Override // com.tencent.moka.fragment3.ChannelListFragment
    protected void refreshData() {
        this.adapter.setRetryCount(0);
        super.refreshData();
    }

    @Override
    public boolean isUserVisible() {
        boolean visible = false;
        // Returns false as soon as the parent reports the fragment hidden. Otherwise it returns
        // true only when the activity's list is not showing. The cast assumes the host is a
        // MaterialActivity.
        if (!super.isUserVisible()) {
            return false;
        }
        if (!((MaterialActivity) getActivity()).isListShowing()) {
            visible = true;
        }
        return visible;
    }

    @Override
    public String getPageId() {
        return "MaterialTopic";
    }
}
