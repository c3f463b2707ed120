/*
 * Advances a ViewPager one page per timer tick, wrapping from the last page back to the first. The
 * controller registers itself as the tick listener of a PeriodicRunner built with the given
 * interval. Pause and resume keep that runner, while stop discards it and detaches the pager's
 * touch listener, so a later start builds a fresh runner.
 */
package com.tencent.moka.helper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * 封装ViewPager自动滚动逻辑的控制器。
 */
public class AutoScrollController implements PeriodicRunner.TickListener {

    /**
     * 需要自动滚动的ViewPager
     */
    private ViewPager viewPager;

    /**
     * 定时器
     */
    private PeriodicRunner timer;

    private int interval;

    public interface ScrollCallback {
        void onUserTouchDown();

        void onUserTouchUp();

        boolean shouldSkipScroll();
    }

    private ScrollCallback listener;

    public AutoScrollController(ViewPager pager, int interval) {
        viewPager = pager;
        this.interval = interval;
        // Returning false leaves every touch to the ViewPager's own paging; only move and up
        // actions reach the callback.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            listener.onUserTouchUp();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            listener.onUserTouchDown();
                            break;
                    }
                }
                return false;
            }
        });
        timer = new PeriodicRunner(interval);
        timer.addListener(this);
    }

    /**
     * 开始自动滚动, 可以重复调用
     */
    public void startAutoScroll() {
        // Recreates the runner when stopAutoScroll has cleared it, so starting again works after a
        // stop.
        if (timer == null) {
            timer = new PeriodicRunner(interval);
        }

        timer.addListener(this);
        timer.start();
    }

    public void pauseAutoScroll() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Does nothing after stopAutoScroll, because the runner stays null until startAutoScroll runs
     * again.
     */
    public void resumeAutoScroll() {
        if (timer != null) {
            timer.stop();
            timer.addListener(this);
            timer.start();
        }
    }

    /**
     * 停止自动滚动，可以重复调用
     */
    public void stopAutoScroll() {
        // startAutoScroll does not reinstall this touch listener, so after a stop touches are no
        // longer forwarded.
        viewPager.setOnTouchListener(null);
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public boolean onTick() {
        if (listener != null && listener.shouldSkipScroll()) {
            return true;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Example: with 5 pages and page 4 showing, currentItem becomes 5, which equals the
            // count, so the pager animates back to page 0.
            int currentItem = viewPager.getCurrentItem() + 1;
            int nextItem = currentItem == adapter.getCount() ? 0 : currentItem;
            viewPager.setCurrentItem(nextItem, true);
        }
        return false;
    }
}
