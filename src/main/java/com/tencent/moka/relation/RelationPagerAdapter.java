/*
 * Pager adapter for two tabs, follow and fans, each page being a fragment that FragmentFactory
 * builds from that tab's data. Tab data is created once in the constructor from static titles,
 * with each tab tagged by its index. Every page's bundle carries the userId stored at the moment
 * the page is created, so setUserId must be called before the pager asks for pages.
 */
package com.tencent.moka.relation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.moka.R;
import com.tencent.moka.adapter.FragmentStatePagerAdapter2;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.FragmentFactory;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.navigation.TabNavigationController.TabItemData;

import java.util.ArrayList;

public class RelationPagerAdapter extends FragmentStatePagerAdapter2
{
    //================================================================================
    // Static Field:
    //================================================================================

    private static final String[] TAB_TITLES = {
            AppUtils.getStringSafe(R.string.follow),
            AppUtils.getStringSafe(R.string.fans)
    };

    //================================================================================
    // Member Field:
    //================================================================================

    private long userId;
    /**
     * Fixed at two entries by initItems; getItems hands out this same list.
     */
    private final ArrayList<TabItemData> items;

    //================================================================================
    // Init Method:
    //================================================================================

    public RelationPagerAdapter(FragmentManager fm)
    {
        super(fm);
        items = new ArrayList<>(TAB_TITLES.length);
        initItems();
    }

    private void initItems()
    {
        for (int i = 0; i < TAB_TITLES.length; ++i)
        {
            TabItemData itemData = new TabItemData();
            // Tags are the tab indexes as strings, "0" and "1".
            itemData.tag = String.valueOf(i);
            itemData.title = TAB_TITLES[i];
            items.add(itemData);
        }
    }

    //================================================================================
    // Public Method:
    //================================================================================

    public void setUserId(long userId)
    {
        // Read only when a fragment is created, so pages made earlier keep their old userId.
        this.userId = userId;
    }

    @Override
    public Fragment getItem(final int position)
    {
        return createFragment(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public ArrayList<TabItemData> getItems()
    {
        return items;
    }

    //================================================================================
    // Logic Method:
    //================================================================================

    private CommonFragment createFragment(int position)
    {
        // Positions outside the two tabs return null instead of a fragment.
        TabItemData itemData = getItemAt(position);
        if (null != itemData)
        {
            Bundle bundle = new Bundle();

            // 创建用户关系列表Fragment
            bundle.putLong("userId", userId);
            // The factory picks the fragment from the tab data; the bundle carries only the user
            // id.
            return FragmentFactory.createSpecialChannelFragment(itemData, bundle);
        }
        return null;
    }

    private TabItemData getItemAt(int position)
    {
        if (position >= 0 && position < items.size())
        {
            return items.get(position);
        }
        return null;
    }
}
