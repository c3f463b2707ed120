/*
 * Answers the pull-to-refresh slide check from one static flag, which every instance shares and
 * which reset clears.
 */
package com.tencent.moka.view.recycler;

import com.tencent.qqlive.pulltorefresh.PullToRefreshConfig;

public class PullRefreshFlag implements PullToRefreshConfig.SlideInterceptor {
    private static boolean refreshing = false;

    @Override
    public void reset() {
        refreshing = false;
    }

    @Override
    public boolean canIntercept() {
        return refreshing;
    }
}
