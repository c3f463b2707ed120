/*
 * Runs the home channel page, keeping a ViewPager of channels and a TabHost tab strip in step,
 * with a message entry and a red dot on the channel tab with id "2". onCreateView builds
 * everything in a fixed order: the message entry, the pager and adapter, the tabs, and then the
 * channels, which need both. Page swipes update the tab, while tab changes and taps move the
 * pager, and each path records the index in currentIndex and in HomeActivity. Visibility and popup
 * callbacks are forwarded to the adapter's current TimelineFragment. BadgeManager updates drive
 * the red dot until clearBadge stores the remote badge version as the local one.
 */
package com.tencent.moka.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tencent.moka.R;
import com.tencent.moka.action.BadgeManager;
import com.tencent.moka.action.popup.PopupListener;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.activity.MessageCenterActivity;
import com.tencent.moka.adapter.pager.ChannelPagerAdapter;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.view.home.MessageEntryView;
import com.tencent.moka.view.navigation.TabNavigationController;
import com.tencent.moka.view.viewpager.CustomerViewPager;

public class RecommendFragment extends CommonFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TabHost.OnTabChangeListener, PopupListener,
        BadgeManager.OnBadgeUpdateListener, TabNavigationController.TabClickListener {
    private static final int tabWidth = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d168);
    private View rootView;
    private CustomerViewPager viewPager;
    private TabNavigationController navigationTabs;
    private TabHost tabHost;

    private MessageEntryView messageEntry;

    /**
     * Starts at 1 and is replaced in initChannels by the "channelIndex" argument whenever
     * arguments exist; a bundle without that key gives 0.
     */
    private int currentIndex = 1;

    private ChannelPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_page, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_message_entry_recommend: {
                // The unread count is reset before the message center opens.
                messageEntry.setMessageCount(0);
                startActivity(new Intent(getContext(), MessageCenterActivity.class));
                break;
            }
            default: {
            }
        }
    }

    /**
     * The order matters: initChannels reads the adapter's channels and fills the tab controller,
     * so the pager and the tabs must exist first. The refreshes run last, once messageEntry and
     * navigationTabs are set.
     */
    private void initViews() {
        initMessageEntry();
        initViewPager();
        initTabs();
        initChannels();
        refreshMessageEntry();
        refreshBadges();
    }

    private void initMessageEntry() {
        messageEntry = (MessageEntryView) rootView.findViewById(R.id.view_message_entry_recommend);
        messageEntry.setOnClickListener(this);
        messageEntry.setIcon(R.drawable.icon_notice);
    }

    private void initViewPager() {
        pagerAdapter = new ChannelPagerAdapter(getFragmentManager());
        viewPager = (CustomerViewPager) rootView.findViewById(R.id.view_pager_recommend_pager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initTabs() {
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must run before any tabs are added to a TabHost that was found by id.
        tabHost.setup();
        navigationTabs = new TabNavigationController();
        navigationTabs.setRedDotEnabled(true);
        navigationTabs.setTabHost(tabHost);
        navigationTabs.setSelectedTextColor(ColorUtils.getColorRes(R.color.c5));
        navigationTabs.setNormalTextColor(ColorUtils.getColorRes(R.color.c1));
        navigationTabs.setIndicatorPaddingBottom(0);
        navigationTabs.setClickListener(RecommendFragment.this);
        // This fragment receives badge updates in onBadgeUpdate.
        BadgeManager.getInstance().setListener(this);
    }

    private void initChannels() {
        navigationTabs.populateTabs(pagerAdapter.getChannels(), tabWidth);
        // The tab-change listener is attached only after the tabs are populated.
        tabHost.setOnTabChangedListener(this);
        pagerAdapter.notifyDataSetChanged();
        if (getArguments() != null) {
            currentIndex = getArguments().getInt("channelIndex");
        }
        // selectChannel ignores the index unless HomeActivity exists and shows its first tab.
        selectChannel(currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        navigationTabs.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Descendant focus on the tab widget is blocked while the tab switches, so a swipe-driven
        // change does not pull focus into the tab strip; the old setting is restored afterwards.
        TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        int oldFocusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // setCurrentTab fires onTabChanged, which then asks the pager for the position it already
        // shows.
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);
        navigationTabs.updateTabTextColors(position);
        navigationTabs.onPageSelected(position);
        setCurrentChannel(position);
    }

    private void setCurrentChannel(int index) {
        currentIndex = index;
        // Also reports the index to HomeActivity, so an instance must exist whenever this runs.
        HomeActivity.getInstance().setChannelIndex(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tabId) {
        setCurrentChannel(tabHost.getCurrentTab());
        viewPager.setCurrentItem(currentIndex, true);
        navigationTabs.updateTabTextColors(currentIndex);
        // Opening the tab with id "2" hides its red dot and marks the badge version as seen.
        if (AppUtils.isEqual(tabId, String.valueOf(2))) {
            clearBadge();
        }
    }

    @Override
    public void onTabClick(int index) {
        // Same as onTabChanged, without clearing the badge.
        setCurrentChannel(index);
        viewPager.setCurrentItem(currentIndex, true);
        navigationTabs.updateTabTextColors(currentIndex);
    }

    @Override
    public void onTabDoubleClick(int index) {
        // A double tap on the tab already selected asks its timeline to refresh; on any other tab
        // it acts as a single tap.
        if (currentIndex == index) {
            if (pagerAdapter != null) {
                pagerAdapter.getPageHost().scheduleRefresh();
            }
        } else {
            onTabClick(index);
        }
    }

    public void selectChannel(int index) {
        // Negative indexes and calls made before the adapter exists are ignored.
        if (pagerAdapter == null || index < 0) {
            return;
        }
        if (HomeActivity.getInstance() == null || HomeActivity.getInstance().getCurrentTab() != 0) {
            return;
        }
        setCurrentChannel(index);
        // Unlike a tab tap, this jumps without smooth scrolling and also moves the tab indicator.
        viewPager.setCurrentItem(currentIndex);
        navigationTabs.updateTabTextColors(currentIndex);
        navigationTabs.onPageSelected(currentIndex);
    }

    @Override
    public boolean isUserVisible() {
        // The page counts as visible only while HomeActivity also shows its first tab.
        return super.isUserVisible()
                && HomeActivity.getInstance() != null
                && HomeActivity.getInstance().getCurrentTab() == 0;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (pagerAdapter != null) {
            // Only the adapter's current page host receives the hint, and a missing host is
            // skipped.
            TimelineFragment fragment = pagerAdapter.getPageHost();
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
        }
        refreshMessageEntry();
        refreshBadges();
    }

    private void refreshBadges() {
        // Skipped until the tabs exist.
        if (navigationTabs != null) {
            BadgeManager.getInstance().requestBadgeInfo();
        }
    }

    private void refreshMessageEntry() {
        if (messageEntry != null) {
            // An empty string is sent when no local message version is stored.
            String messageVersionLocal = AppUtils.getString("message_center_version_local", "");
            messageEntry.requestMessage(messageVersionLocal);
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Mirrors onFragmentVisible by clearing the hint on the current page host.
        if (pagerAdapter != null) {
            TimelineFragment fragment = pagerAdapter.getPageHost();
            if (fragment != null) {
                fragment.setUserVisibleHint(false);
            }
        }
    }

    public TimelineFragment getCurrentFragment() {
        return pagerAdapter != null ? pagerAdapter.getPageHost() : null;
    }

    @Override
    public void onBadgeUpdate(boolean isShown, int channel, int num) {
        // Only channel 0 updates the dot on tab "2", and only while tab index 2 is not selected,
        // because viewing that tab clears the dot.
        if (navigationTabs != null && channel == 0) {
            if (tabHost.getCurrentTab() != 2) {
                navigationTabs.setRedDotVisibility(String.valueOf(2), isShown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void clearBadge() {
        navigationTabs.setRedDotVisibility(String.valueOf(2), View.GONE);
        // The keys are the logged-in user id followed directly by a suffix, so each user keeps
        // separate versions; copying the remote version into the local one marks the current badge
        // as seen.
        String remoteVersion = AppUtils.getString(LoginManager.getInstance().getVuserId() +
                "badge_info_version_remote", "");
        AppUtils.putString(LoginManager.getInstance().getVuserId() +
                "badge_info_version_local", remoteVersion);
    }

    @Override
    public void onPopupPaused() {
        // Popup events reach the current page host only when it implements PopupListener. A null
        // host fails the instanceof check and is skipped, but pagerAdapter must already be set.
        TimelineFragment fragment = pagerAdapter.getPageHost();
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupPaused();
        }
    }

    @Override
    public void onPopupResumed() {
        TimelineFragment fragment = pagerAdapter.getPageHost();
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupResumed();
        }
    }

    @Override
    public void onPopupAnimationStart(int direction) {
        TimelineFragment fragment = pagerAdapter.getPageHost();
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupAnimationStart(direction);
        }
    }

    @Override
    public void onPopupAnimating(int direction, float offset) {
        TimelineFragment fragment = pagerAdapter.getPageHost();
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupAnimating(direction, offset);
        }
    }
}
