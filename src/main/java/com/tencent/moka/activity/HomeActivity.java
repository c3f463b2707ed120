/*
 * Hosts the home screen: a bottom tab bar switching between two fragments (index 0, a
 * recommend/timeline page with a channel; index 1, the user's own feeds) and a third button that
 * opens video selection instead of a tab. A static instance lets only one live HomeActivity exist;
 * a second one finishes itself in onCreate. Tabs change through selectTab, which updates the bar
 * and calls showFragment; showFragment hides currentFragment and adds or shows the target, whose
 * object comes from the fragments array via getFragment. Deep links in "actionUrl" are applied on
 * create and on each new intent. onResume checks login, and popup and key events are forwarded to
 * currentFragment.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.popup.PopupListener;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.ui.LoginActivity;
import com.tencent.moka.fragment.FragmentFactory;
import com.tencent.moka.fragment2.MyFeedsFragment;
import com.tencent.moka.fragment2.RecommendFragment;
import com.tencent.moka.fragment2.TimelineFragment;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.helper.permission.PermissionManager;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.update.UpdateManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.home.HomeBottomTabView;
import com.tencent.qqlive.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @Description: 首页
 */
public class HomeActivity extends CommonActivity implements LoginManager.LoginStateListener {

    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this object, so a
     * duplicate that finished itself never clears the live one.
     */
    private static HomeActivity instance = null;
    HomeBottomTabView bottomTab;
    /**
     * Slot 0 holds the recommend fragment and slot 1 the my-feeds fragment. Slots are filled
     * lazily by getFragment or by onAttachFragment.
     */
    private Fragment[] fragments = new Fragment[2];
    private Fragment currentFragment;
    /**
     * -1 means no tab has been selected yet; selectInitialTab acts only in that state.
     */
    private int currentTab = -1;
    private FragmentManager fragmentManager;
    /**
     * Channel used when the tab-0 fragment is created, and set by deep links, login and
     * setChannelIndex. Defaults to 1.
     */
    private int channelIndex = 1;

    /**
     * Requests the read-phone-state permission once the main looper is idle. The activity is held
     * weakly, so a queued handler does not keep a destroyed page alive.
     */
    private static class PermissionIdleHandler implements MessageQueue.IdleHandler {

        /**
         * Static, so the request is made at most once per process even across several HomeActivity
         * objects.
         */
        private static boolean permissionRequested = false;
        private WeakReference<HomeActivity> activityRef;

        private PermissionIdleHandler(HomeActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public boolean queueIdle() {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                permissionRequested = true;
                PermissionManager.getInstance().requestReadPhoneState(activity, null);
            }
            // Returning false removes this handler from the queue after a single idle pass.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A live instance already exists, so this duplicate closes at once and skips all setup.
        if (instance != null && !instance.isDestroyed()) {
            this.finish();
        } else {
            // The order matters: the layout and bottom tab must exist before handleIntent or
            // selectInitialTab call selectTab, which uses bottomTab.
            LaunchInitManager.startStage4();
            instance = this;
            initBottomTab();
            registerLoginListener();
            handleIntent(getIntent());
            // If the intent's deep link already chose a tab, currentTab is no longer -1 and the
            // default selection is skipped.
            selectInitialTab();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Storing the new intent makes later getIntent calls return it. A null intent is still
            // passed on, and handleIntent ignores it.
            setIntent(intent);
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            handleActionUrl(intent.getStringExtra("actionUrl"));
        }
    }

    /**
     * A "HomeTab" path selects a tab from its "tabName" parameter, and any other non-empty URL is
     * opened through ActionManager. The channel values (1 timeline, 0 attention, 2 explore) reach
     * the recommend fragment only if getFragment creates it afterwards. When tab 0 is already
     * current, selectTab returns early and only the field changes. Unknown tab names fall back to
     * tab 0.
     */
    public void handleActionUrl(String actionUrl) {
        if (!TextUtils.isEmpty(actionUrl)) {
            String path = ActionManager.getPathFromUrl(actionUrl);
            if (TextUtils.equals("HomeTab", path)) {
                HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);
                if (StringUtils.isNotEmpty(params)) {
                    String tabName = params.get("tabName");
                    if (tabName != null) {
                        switch (tabName) {
                            case "HomeMyProfile":
                                selectTab(1);
                                break;

                            case "TimelineFeeds":
                                channelIndex = 1;
                                selectTab(0);
                                break;

                            case "AttentionFeeds":
                                channelIndex = 0;
                                selectTab(0);
                                break;

                            case "Explore":
                                channelIndex = 2;
                                selectTab(0);
                                break;
                            default:
                                selectTab(0);
                                break;
                        }
                    }
                }
            } else {
                ActionManager.openUrl(actionUrl, this, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkLogin opens the login page when no user is logged in; the update resume and
        // permission request run only for a logged-in user.
        LaunchInitManager.startStage5();
        checkLogin();

        if (LoginManager.getInstance().isLogined()) {
            UpdateManager.getInstance().resumeUpdate();
            // The static flag is set only when the idle handler runs, so several resumes before
            // the looper goes idle can each queue a handler.
            if (!PermissionIdleHandler.permissionRequested) {
                MessageQueue myQueue = Looper.myQueue();
                myQueue.addIdleHandler(new PermissionIdleHandler(this));
            }
        }
    }

    /**
     * Fragments attached while their slot is still empty are recorded in the matching slot, for
     * example ones the FragmentManager recreates from saved state. A fragment not marked visible
     * is hidden right away so that only one page shows. Fragments added by showFragment already
     * sit in their slot, so this code skips them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragments[0] == null) {
            if (fragment instanceof RecommendFragment) {
                fragments[0] = fragment;
                if (fragment.getUserVisibleHint()) {
                    currentFragment = fragment;
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(fragment).commitAllowingStateLoss();
                }
            }
        }

        if (fragments[1] == null) {
            if (fragment instanceof MyFeedsFragment) {
                fragments[1] = fragment;
                if (fragment.getUserVisibleHint()) {
                    currentFragment = fragment;
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the registered instance clears the static field; a finished duplicate leaves it
        // alone.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoginFinish(boolean success, int loginFrom, int errCode, String errMsg) {
        // Runs on every login result, successful or not, switching to tab 0 and asking the
        // recommend fragment for channel 1.
        selectTab(0);
        setFragmentChannel(1);
    }

    @Override
    public void onLogoutFinish(boolean success, int loginFrom, int errCode) {
    }

    @Override
    public void onLoginCancel(boolean success, int errCode) {

    }

    @Override
    public void onBackPressed() {
        // Back is fully handed to LaunchInitManager; the default activity back handling is not
        // called.
        LaunchInitManager.onBackPressed();
    }


    public static HomeActivity getInstance() {
        return instance;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    private void initBottomTab() {
        disableSlideOut();
        setContentView(R.layout.layout_home_activity);
        // The create button does not switch tabs; it opens video selection, and currentTab stays
        // unchanged.
        bottomTab = (HomeBottomTabView) findViewById(R.id.bottom_tab);
        bottomTab.setOnTabClickListener(new HomeBottomTabView.TabClickListener() {
            @Override
            public void onRecTabClick() {
                reportTabClick(0);
                selectTab(0);
            }

            @Override
            public void onMeTabClick() {
                reportTabClick(1);
                selectTab(1);
            }

            @Override
            public void onCreateTabClick() {
                reportTabClick(2);
                FeedNavigator.openVideoSelect(HomeActivity.this);
            }
        });
    }

    /**
     * Devices matching the brand check start on channel 2. Others use the stored
     * "home_recommend_pager_channel_index" preference, or 1 when it is absent. The channel is set
     * before selectTab(0) so getFragment builds the fragment with it.
     */
    private void selectInitialTab() {
        if (currentTab == -1) {
            if (isOppoDevice()) {
                channelIndex = 2;
            } else {
                channelIndex = AppUtils.getInt("home_recommend_pager_channel_index", 1);
            }
            selectTab(0);
        }
    }

    private boolean isOppoDevice() {
        return isOppoBrand(Build.BRAND) || isOppoBrand(Build.MANUFACTURER);
    }

    /**
     * Blank values never match. The check is case-insensitive because the string is lowercased
     * before the substring test.
     */
    private boolean isOppoBrand(String brand) {
        return !AppUtils.isBlank(brand) && brand.toLowerCase().contains("oppo");
    }

    private void registerLoginListener() {
        LoginManager.getInstance().addListener(this);
    }

    private void selectTab(int position) {
        // Re-selecting the current tab does nothing. currentTab is updated before showFragment, so
        // it changes even if the fragment switch later fails.
        if (currentTab == position) return;
        currentTab = position;
        bottomTab.setSelectTab(position);
        showFragment(position);
    }

    /**
     * Hides the current fragment, then adds the target with tag "<simple class name><index>" (a
     * class named X at index 1 gets "X1") or shows it if a fragment with that tag already exists.
     * Visible hints and onPause/onResume are driven by hand alongside hide and show.
     * executePendingTransactions runs the commit at once, before currentFragment is switched. An
     * IllegalStateException is only logged.
     */
    private void showFragment(int index) {
        try {
            if (!isFinishing()) {
                Fragment fragment = getFragment(index);
                if (fragment != null) {
                    if (fragmentManager == null) {
                        fragmentManager = getSupportFragmentManager();
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (currentFragment != null) {
                        currentFragment.setUserVisibleHint(false);
                        currentFragment.onPause();
                        fragmentTransaction.hide(currentFragment);
                    }

                    String tag = fragment.getClass().getSimpleName() + index;
                    Fragment find = fragmentManager.findFragmentByTag(tag);
                    if (find == null) {
                        fragmentTransaction.add(R.id.main_layout, fragment, tag);
                    } else {
                        fragment.onResume();
                        fragmentTransaction.show(fragment);
                    }
                    fragment.setUserVisibleHint(true);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    currentFragment = fragment;
                }
            }
        } catch (IllegalStateException e) {
            MokaLog.debug("HomeActivity", "HomeActivity -> showFragment exception = " + e.toString());
        }
    }

    @Override
    public boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * Positions outside 0..1 return null, which makes showFragment do nothing. A missing fragment
     * is created with the current channelIndex and cached, so each slot is built at most once per
     * activity.
     */
    private Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < fragments.length) {
            fragment = fragments[position];
            if (fragment == null) {
                fragment = FragmentFactory.createFragmentByType(position, channelIndex);
                fragments[position] = fragment;
            }
        }

        return fragment;
    }

    /**
     * Applies only when the visible page is the recommend fragment; otherwise channelIndex is left
     * unchanged.
     */
    private void setFragmentChannel(int channel) {
        Fragment fragment = currentFragment;
        if (fragment instanceof RecommendFragment) {
            channelIndex = channel;
            ((RecommendFragment) fragment).selectChannel(channel);
        }
    }

    public void setChannelIndex(int index) {
        this.channelIndex = index;
    }

    private void checkLogin() {
        if (LoginManager.getInstance().isLogined()) {
            // A logged-in user only gets the offline token check; otherwise the login page is
            // started on every resume until a user logs in.
            LoginManager.getInstance().checkOfflineTokenOverdue2();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key presses go to the inner timeline page of the recommend fragment or to the my-feeds
        // fragment, and the activity's default handling still runs afterwards.
        Fragment fragment = currentFragment;
        if (fragment instanceof RecommendFragment) {
            TimelineFragment timelineFragment = ((RecommendFragment) fragment).getCurrentFragment();
            if (timelineFragment != null) {
                timelineFragment.onKeyEvent(keyCode, keyEvent);
            }
        }
        if (fragment instanceof MyFeedsFragment) {
            ((MyFeedsFragment) fragment).onKeyEvent(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void overrideEnterAnimation() {
        // A zero resource for both animations means the page switches with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void overrideExitAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPopupPaused() {
        super.onPopupPaused();
        Fragment fragment = this.currentFragment;
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupPaused();
        }
        // The visible hint is cleared while a popup is shown and restored on resume, even for
        // fragments that do not implement PopupListener.
        if (fragment != null) {
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onPopupResumed() {
        super.onPopupResumed();
        Fragment fragment = this.currentFragment;
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupResumed();
        }
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onPopupAnimationStart(int animationType) {
        Fragment fragment = this.currentFragment;
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupAnimationStart(animationType);
        }
    }

    @Override
    public void onPopupAnimating(int animationType, float ratio) {
        Fragment fragment = this.currentFragment;
        if (fragment instanceof PopupListener) {
            ((PopupListener) fragment).onPopupAnimating(animationType, ratio);
        }
    }

    /**
     * Positions 0, 1 and 2 map to the reported ids "HomeTimeline", "HomeMyProfile" and
     * "VideoSelect". Any other position is reported with an empty id.
     */
    private void reportTabClick(int position) {
        String itemId = "";
        switch (position) {
            case 0:
                itemId = "HomeTimeline";
                break;

            case 1:
                itemId = "HomeMyProfile";
                break;

            case 2:
                itemId = "VideoSelect";
                break;
            default:
                break;
        }
        EventReporter.trackEventWithParams("tab_btn_click", "tab_index",
                String.valueOf(position), "tab_id", itemId);
    }
}
