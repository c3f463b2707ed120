/*
 * Builds a vertical music picker: a horizontal tab nav above a ViewPager of pages, plus a done
 * button, all inflated from one layout. Tab titles arrive through onTabsLoaded, called by the
 * TabPagerAdapter this view registers with, and are copied into the nav. The pager and the tab
 * widget keep each other in step: a page swipe selects the tab through onPageSelected, and a tab
 * change moves the pager through onCurrentTabChanged. The pager is only wired up when the context
 * is a FragmentActivity, because its adapter needs that activity's fragment manager.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.adapter.BgMusicAdapter;
import com.tencent.moka.adapter.TabPagerAdapter;
import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.protocol.jce.TabModuleInfoListResponse;
import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;

public class MusicGridView extends LinearLayout implements TabPagerAdapter.TabListener, BaseRecyclerTabWidget.OnCurrentTabChangedListener {


    private View doneButton;
    private ViewPager viewPager;
    private RecyclerHorizontalScrollNav tabNav;
    private TabPagerAdapter pageAdapter;
    private FragmentActivity activity;

    private CommonRecyclerTabWidget tabRecyclerView;
    /**
     * Tab models accumulated across onTabsLoaded calls and handed to the nav as a whole list.
     */
    private ArrayList<RecyclerHorizontalScrollNav.Tab> tabs = new ArrayList<>();

    public MusicGridView(Context context) {
        super(context);
        initViews(context);
    }

    public MusicGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MusicGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and viewPager must be
     * found before initPager attaches the adapter and page listener.
     */
    private void initViews(Context context) {
        // Any other context leaves activity null, and initPager then builds no adapter and no page
        // listener.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.layout_music_select, this);
        setOrientation(VERTICAL);
        initNavigation();
        viewPager = (ViewPager) findViewById(R.id.music_select_viewpager);
        doneButton = findViewById(R.id.done);
        initPager();
    }

    /**
     * Registers this view as the tab widget's change listener, which is what drives
     * onCurrentTabChanged.
     */
    private void initNavigation() {
        tabNav = (RecyclerHorizontalScrollNav) findViewById(R.id.music_select_nav_layout);
        tabRecyclerView = tabNav.getMyTabRecyclerView();
        tabRecyclerView.setOnCurrentTabChangedListener(this);
    }

    public void setDoneClickListener(OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    private void initPager() {
        viewPager.setAdapter(pageAdapter);
        if (null != activity) {
            pageAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());
            pageAdapter.setListener(MusicGridView.this);
            viewPager.setAdapter(pageAdapter);
            // Swiping to a page selects the matching nav tab with a smooth scroll and moves the
            // widget's selected background by scroll.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    tabNav.selectTab(position, true);
                    tabRecyclerView.setCurrentTabByScroll(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * Moves the pager only when it is not already on the chosen tab, and jumps there without
     * animation.
     */
    @Override
    public void onCurrentTabChanged(int tab, boolean scroll) {
        if (tab != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(tab, false);
        }
    }

    /**
     * Titles come only from the response's tab list; errCode and success do not affect it, and a
     * null list leaves the tabs untouched.
     */
    @Override
    public void onTabsLoaded(int errCode, boolean success, TabModuleInfoListResponse rsp) {
        if (rsp.tabLiast != null) {
            for (int i = 0; i < rsp.tabLiast.size(); i++) {
                RecyclerHorizontalScrollNav.Tab tmp_tab = new RecyclerHorizontalScrollNav.Tab();
                tmp_tab.title = rsp.tabLiast.get(i).title;
                tabs.add(tmp_tab);
            }
            // An empty list is not passed on, so the nav keeps whatever tabs it had.
            if (!AppUtils.isEmpty(tabs)) {
                tabNav.setTabs(tabs);
            }
        }
    }

    /**
     * Posted to the nav's queue so it runs after work already queued on the main thread, then
     * selects the pager's current item in both the tab widget and the nav without a smooth scroll.
     */
    public void syncTabWithPager() {
        tabNav.post(new Runnable() {
            @Override
            public void run() {
                MusicGridView.this.tabRecyclerView.setCurrentTab(MusicGridView.this.viewPager.getCurrentItem());
                MusicGridView.this.tabNav.selectTab(viewPager.getCurrentItem(), false);
            }
        });
    }

    /**
     * Resets static state shared through BgMusicAdapter: deletes the current track's download task
     * (second argument false), drops the track and marks playback stopped; with no current track
     * only the playing flag is reset.
     */
    public void release() {
        if (BgMusicAdapter.currentTrack != null) {
            MediaDownloadManager.getInstance().deleteDownloadTask(BgMusicAdapter.currentTrack.taskId, false);
            BgMusicAdapter.currentTrack = null;
        }
        BgMusicAdapter.isPlaying = false;
    }


}
