/*
 * Creates the app's tab and channel fragments by class name through Fragment.instantiate with the
 * application context. Channel methods copy the tab's tag and title into the arguments bundle as
 * channelId and channelTitle, creating the bundle if none is given, and then choose the fragment
 * class from the tab title or use one fixed class. A type or title that matches nothing gives
 * null.
 */
package com.tencent.moka.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.moka.adapter.SearchPagerAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.fragment2.GuestFragment;
import com.tencent.moka.fragment2.MyFeedsFragment;
import com.tencent.moka.fragment2.RecommendFragment;
import com.tencent.moka.fragment2.TimelineFragment;
import com.tencent.moka.fragment3.LocalVideoFragment;
import com.tencent.moka.fragment3.MaterialTopicFragment;
import com.tencent.moka.fragment3.RecentUsedFragment;
import com.tencent.moka.fragment3.SearchFragment;
import com.tencent.moka.fragment3.BaseFragment;
import com.tencent.moka.view.navigation.TabNavigationController;

public class FragmentFactory {
    /**
     * Type 0 gives a RecommendFragment with channelIndex in its arguments; type 1 gives a
     * MyFeedsFragment with no arguments, so index is not passed on; any other type returns null.
     */
    public static Fragment createFragmentByType(int type, int index) {
        Fragment fragment = null;
        Bundle extra = new Bundle();
        extra.putInt("channelIndex", index);
        if (type == 0) {
            fragment = Fragment.instantiate(MokaApplication.getInstance(), RecommendFragment.class.getName(), extra);
        } else if (type == 1) {
            fragment = Fragment.instantiate(MokaApplication.getInstance(), MyFeedsFragment.class.getName());
        }
        return fragment;
    }

    public static CommonFragment createChannelFragment(TabNavigationController.TabItemData item, Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        // The caller's bundle is changed in place, so these keys stay in a bundle the caller still
        // holds.
        arguments.putString("channelId", item.tag);
        arguments.putString("channelTitle", item.title);
        // This BaseFragment is the imported fragment3 type, which shadows the one in this package;
        // it must be assignable to CommonFragment for the return below.
        BaseFragment fragment = null;
        // Titles are matched against TAB_TITLES positions 0 to 3 by exact string equality; a title
        // matching none returns null.
        if (SearchPagerAdapter.TAB_TITLES[0].equals(item.title)) {
            fragment = (MaterialTopicFragment) Fragment.instantiate(MokaApplication.getInstance(),
                    MaterialTopicFragment.class.getName(), arguments);
        } else if (SearchPagerAdapter.TAB_TITLES[1].equals(item.title)) {
            fragment = (SearchFragment) Fragment.instantiate(MokaApplication.getInstance(),
                    SearchFragment.class.getName(), arguments);
        } else if (SearchPagerAdapter.TAB_TITLES[2].equals(item.title)) {
            fragment = (LocalVideoFragment) Fragment.instantiate(MokaApplication.getInstance(),
                    LocalVideoFragment.class.getName(), arguments);
        } else if (SearchPagerAdapter.TAB_TITLES[3].equals(item.title)) {
            fragment = (RecentUsedFragment) Fragment.instantiate(MokaApplication.getInstance(),
                    RecentUsedFragment.class.getName(), arguments);
        }
        return fragment;
    }

    public static CommonFragment createSpecialChannelFragment(TabNavigationController.TabItemData item, Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("channelId", item.tag);
        arguments.putString("channelTitle", item.title);
        // Always builds a RelationshipFragment, whatever the tab.
        RelationshipFragment relationshipFragment = (RelationshipFragment) Fragment.instantiate(MokaApplication.getInstance(),
                RelationshipFragment.class.getName(), arguments);
        return relationshipFragment;
    }

    public static GuestFragment createSubChannelFragment(Bundle arguments) {
        // Unlike the other channel methods, the bundle is passed as given, with no null
        // replacement and no channel keys added.
        GuestFragment guestFragment = (GuestFragment) Fragment.instantiate(MokaApplication.getInstance(),
                GuestFragment.class.getName(), arguments);
        return guestFragment;
    }

    public static CommonFragment createChannelPageFragment(TabNavigationController.TabItemData item, Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("channelId", item.tag);
        arguments.putString("channelTitle", item.title);
        // Always builds a TimelineFragment with the channel keys set above.
        TimelineFragment timelineFragment = (TimelineFragment) Fragment.instantiate(MokaApplication.getInstance(),
                TimelineFragment.class.getName(), arguments);
        return timelineFragment;
    }
}
