/*
 * Pager adapter for the three home channels, built from tab titles resolved once from string
 * resources. Each title becomes a TabItemData whose tag is its index. getItem builds a channel
 * page fragment through FragmentFactory, passing the channel index in a Bundle.
 */
package com.tencent.moka.adapter.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.moka.R;
import com.tencent.moka.adapter.FragmentStatePagerAdapter2;
import com.tencent.moka.fragment.FragmentFactory;
import com.tencent.moka.fragment2.TimelineFragment;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.navigation.TabNavigationController;

import java.util.ArrayList;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter2 {

    /**
     * Static, so the titles are resolved once when the class loads, not per adapter.
     */
    private static final String[] TAB_TITLES = new String[]{
            AppUtils.getStringSafe(R.string.follow),
            AppUtils.getStringSafe(R.string.recommend),
            AppUtils.getStringSafe(R.string.discovery),
    };
    /**
     * Built once in the constructor and handed out by getChannels without a copy, so callers share
     * this list.
     */
    private final ArrayList<TabNavigationController.TabItemData> channels = new ArrayList<>(TAB_TITLES.length);

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
        initChannels();
    }

    private void initChannels() {
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabNavigationController.TabItemData data = new TabNavigationController.TabItemData();
            data.tag = String.valueOf(i);
            data.title = TAB_TITLES[i];
            channels.add(data);
        }
    }

    /**
     * Positions outside the channel list return null. Otherwise the fragment gets "channelIndex"
     * in its arguments.
     */
    @Override
    public Fragment getItem(int position) {
        TabNavigationController.TabItemData channel = getChannel(position);
        if (channel == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("channelIndex", getChannelIndex(channel));
        return FragmentFactory.createChannelPageFragment(channel, bundle);
    }

    private TabNavigationController.TabItemData getChannel(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    /**
     * Finds the index by comparing titles: the first title gives 0, the second gives 1, and any
     * other title gives 2.
     */
    private int getChannelIndex(TabNavigationController.TabItemData channel) {
        if (TAB_TITLES[0].equals(channel.title)) {
            return 0;
        } else if (TAB_TITLES[1].equals(channel.title)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    public ArrayList<TabNavigationController.TabItemData> getChannels() {
        return channels;
    }

    /**
     * Casts the inherited current fragment; this throws ClassCastException if that fragment is not
     * a TimelineFragment.
     */
    public TimelineFragment getPageHost() {
        return (TimelineFragment) currentFragment;
    }

}
