/*
 * Pager adapter with four fixed tabs whose fragments come from FragmentFactory. Each fragment is
 * created with a Bundle holding the album id, search query, video id and image URL set on this
 * adapter at that moment. A setter therefore has to run before a page is created for that page to
 * see its value.
 */
package com.tencent.moka.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.moka.R;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.FragmentFactory;
import com.tencent.moka.fragment3.BaseFragment;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.navigation.TabNavigationController;

import java.util.ArrayList;

/**
 * 检索页适配器
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter2 {
    /**
     * Resolved once when the class is loaded; tab i takes title i.
     */
    public static final String[] TAB_TITLES = {
            AppUtils.getStringSafe(R.string.thematic_material),
            AppUtils.getStringSafe(R.string.search),
            AppUtils.getStringSafe(R.string.album),
            AppUtils.getStringSafe(R.string.recently_used)
    };
    private final ArrayList<TabNavigationController.TabItemData> tabs = new ArrayList<>(4);
    private String searchQuery;
    private String vid;
    private String imageUrl;
    private String albumId;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
        initTabs();
    }

    /**
     * Assumes the base class's currentFragment is a BaseFragment, since the cast fails otherwise.
     */
    public BaseFragment getCurrentPage() {
        return (BaseFragment) currentFragment;
    }

    private void initTabs() {
        for (int i = 0; i < 4; i++) {
            TabNavigationController.TabItemData tabItem = new TabNavigationController.TabItemData();
            // Tags are the indices "0" to "3", and each tab item is passed whole to
            // FragmentFactory.
            tabItem.tag = String.valueOf(i);
            tabItem.title = TAB_TITLES[i];
            tabs.add(tabItem);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions give no tab, and then null is returned instead of a fragment.
        TabNavigationController.TabItemData tabItem = getTab(position);
        CommonFragment fragment = null;
        if (tabItem != null) {
            // Values whose setter was never called are stored as null.
            Bundle args = new Bundle();
            args.putString("ablumIdf",albumId);
            args.putString("searchQuery", searchQuery);
            args.putString("vid", vid);
            args.putString("img", imageUrl);
            fragment = FragmentFactory.createChannelFragment(tabItem, args);
        }
        return fragment;
    }

    private TabNavigationController.TabItemData getTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Returns the live list, so callers share the same tab entries this adapter uses.
     */
    public ArrayList<TabNavigationController.TabItemData> getTabs() {
        return tabs;
    }

    public void setAlbumId(String id) {
        this.albumId = id;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
