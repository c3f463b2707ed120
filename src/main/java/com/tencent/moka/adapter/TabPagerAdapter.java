/*
 * Builds one MusicListFragment page per tab from the tab list loaded by TabModuleInfoModel. The
 * constructor starts an asynchronous cache load, and the pager has no pages until it ends.
 * onDataLoaded then stores the tabs, passes the response to the listener and redraws the pager.
 */
package com.tencent.moka.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tencent.moka.fragment.MusicListFragment;
import com.tencent.moka.model.TabModuleInfoModel;
import com.tencent.moka.protocol.jce.LiveTabModuleInfo;
import com.tencent.moka.protocol.jce.TabModuleInfoListResponse;
import com.tencent.qqlive.data.DataLoader;

import java.util.List;

/**
 * 可切换Tab的Fragment列表滚动页适配器
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter implements DataLoader.LoadListener<TabModuleInfoListResponse> {
    private List tabs;
    private TabModuleInfoModel loader;
    private TabListener listener;

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        loadTabs();
    }

    private void loadTabs() {
        loader = new TabModuleInfoModel();
        loader.addListener(this);
        loader.loadCacheAsync();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Each page receives its tab's data key under the argument name the fragment reads;
        // position must lie within the loaded tabs.
        bundle.putString("ARG_CATEGORY_DATA_KEY", ((LiveTabModuleInfo) tabs.get(position)).dataKey);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives no title for positions past the end or before the tabs load.
        return tabs == null || position >= tabs.size() ? null : ((LiveTabModuleInfo) tabs.get(position)).title;
    }

    @Override
    public void onDataLoaded(DataLoader dataLoader, int retCode, boolean isFromCache, TabModuleInfoListResponse data) {
        // Each load replaces the whole tab list, and the listener hears of it before the pager
        // redraws.
        tabs = data.tabLiast;
        if (listener != null) {
            listener.onTabsLoaded(retCode, isFromCache, data);
        }
        notifyDataSetChanged();
    }

    public interface TabListener {
        void onTabsLoaded(int retCode, boolean isFromCache, TabModuleInfoListResponse response);
    }
}
