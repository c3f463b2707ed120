/*
 * Shows a user's relation lists as ViewPager pages linked to a TabHost tab row. The user id and
 * starting page come from an "actionUrl" whose path is "RelationshipActivity", and the page
 * finishes with a toast when the id is missing or invalid. The pager and tab row keep each other
 * in sync through onPageSelected and onTabChanged, and initialTab always holds the last selected
 * index. On the first page a rightward horizontal drag closes the activity.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.relation.RelationPagerAdapter;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.navigation.TabNavigationController;
import com.tencent.moka.view.viewpager.CustomerViewPager;

import java.util.HashMap;

/**
 * @Description: 关系列表页面
 */
public class RelationshipActivity extends CommonActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    private long userId;
    /**
     * Starts from the "type" parameter (0 when absent) and is then updated on every page or tab
     * change.
     */
    private int initialTab;
    private CustomerViewPager viewPager;
    private TabNavigationController tabIndicator;
    private TabHost tabHost;
    private RelationPagerAdapter pagerAdapter;

    /**
     * Static, so the pixel size is read once when the class is loaded and shared by all instances.
     */
    private static final int tabWidth = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d168);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishDuplicates is called before the arguments are checked, so it runs even when this
        // page then finishes.
        ActivityStack.finishDuplicates(RelationshipActivity.class, 3);
        if (!parseArguments()) {
            ToastUtils.show(AppUtils.getStringSafe(R.string.parameter_error));
            finish();
            return;
        }
        disableSlideOut();
        setContentView(R.layout.activity_relationship);
        initViews();
    }

    private boolean parseArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String actionUrl = intent.getStringExtra("actionUrl");
        String targetPath = ActionManager.getPathFromUrl(actionUrl);
        if (!TextUtils.isEmpty(targetPath) && targetPath.equals("RelationshipActivity")) {
            HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);
            if (params != null) {
                String argument = params.get("userId");
                if (!TextUtils.isEmpty(argument)) {
                    try {
                        userId = Long.parseLong(argument);
                    } catch (NumberFormatException e) {
                        userId = 0;
                    }
                }

                // "type" is read only when the "userId" parameter is also present in the parameter
                // map, and it sets the starting page index.
                argument = params.get("type");
                if (!TextUtils.isEmpty(argument)) {
                    initialTab = Integer.parseInt(argument);
                }
            }
        }

        return userId != 0;
    }

    /**
     * The pager adapter must exist before bindTabs, which builds the tabs from
     * pagerAdapter.getItems() and selects initialTab on both the pager and the tab row.
     */
    private void initViews() {
        initBackButton();
        initPager();
        initTabs();
        bindTabs();
    }

    private void initBackButton() {
        findViewById(R.id.image_relationship_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initPager() {
        pagerAdapter = new RelationPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setUserId(userId);
        viewPager = (CustomerViewPager) findViewById(R.id.view_pager_relationship);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(pagerAdapter);
        initTouchListener();
    }


    private void initTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabIndicator = new TabNavigationController();
        tabIndicator.setTabHost(tabHost);
        tabIndicator.setSelectedTextColor(ColorUtils.getColorRes(R.color.c5));
        tabIndicator.setNormalTextColor(ColorUtils.getColorRes(R.color.c2));
        tabIndicator.setIndicatorPaddingBottom(0);
    }


    private void bindTabs() {
        // The tabs are created before the tab-change listener is set, so building them does not
        // feed back into the pager.
        tabIndicator.populateTabs(pagerAdapter.getItems(), tabWidth);
        tabHost.setOnTabChangedListener(this);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(initialTab);
        tabIndicator.updateTabTextColors(initialTab);
        tabIndicator.onPageSelected(initialTab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabIndicator.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Descendant focus on the tab widget is blocked while the tab changes and then restored,
        // so switching tabs from a swipe does not move focus into the tab row.
        TabWidget tabWidget = tabHost.getTabWidget();
        int oldFocusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);
        tabIndicator.updateTabTextColors(position);
        tabIndicator.onPageSelected(position);
        initialTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // A tap on a tab scrolls the pager with animation to the same index and recolors the tab
        // texts.
        initialTab = tabHost.getCurrentTab();
        viewPager.setCurrentItem(initialTab, true);
        tabIndicator.updateTabTextColors(initialTab);
    }

    /**
     * The back-swipe is tracked only for gestures that start on page 0. The first move past touch
     * slop decides the gesture: mostly vertical ends tracking, and rightward finishes the page.
     * For example, with a touch slop of 8 px, dx=12 and dy=3 finish (3 is not above max(12,8)=12,
     * and 12>8), while dx=5 and dy=10 stop tracking (10>8).
     */
    private void initTouchListener() {
        viewPager.setCustomizedTouchEventListener(new CustomerViewPager.TouchListener() {
            final int touchSlop = ViewConfiguration.get(RelationshipActivity.this).getScaledTouchSlop();
            float downX, downY;
            boolean inSlidingBack;
            boolean sawFirstTouchMove;

            @Override
            public boolean handleTouchEvent(MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        sawFirstTouchMove = false;
                        inSlidingBack = tabHost.getCurrentTab() == 0;
                        if (inSlidingBack) {
                            downX = e.getX();
                            downY = e.getY();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!inSlidingBack || sawFirstTouchMove) break;
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        if (Math.abs(dy) > Math.max(Math.abs(dx), touchSlop)) {
                            inSlidingBack = false;
                        } else if (dx > touchSlop) {
                            sawFirstTouchMove = true;
                            finish();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // After a back-swipe the up or cancel event is reported as handled, and
                        // both flags are reset for the next gesture.
                        boolean handled = sawFirstTouchMove;
                        inSlidingBack = false;
                        sawFirstTouchMove = false;
                        return handled;
                }
                return false;
            }

        });
    }
}
