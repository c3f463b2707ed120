/*
 * Startup task that configures the shared pull-to-refresh library through static
 * PullToRefreshConfig setters. It installs a slide interceptor and a scroll listener, sets the
 * refresh drawable and a frame animation built from an image series, and supplies layout
 * parameters for FrameLayout and LinearLayout parents.
 */
package com.tencent.moka.init.tasks;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.player.util.ScrollListenerRegistry;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.BitmapUtils;
import com.tencent.moka.view.recycler.PullRefreshFlag;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshConfig;

public class RefreshInitTask extends InitTask {
    public RefreshInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        PullToRefreshConfig.setSlideInterceptor(new PullRefreshFlag());
        // Scroll changes go to ScrollListenerRegistry only when the position actually moved; a
        // callback from (0,40) to (0,40) has equal old and new values and is dropped.
        PullToRefreshConfig.setScrollChangeListener(new PullToRefreshBase.OnPullScrollChangeListener() {
            @Override
            public void onScrollChanged(View pullToRefreshBase, int l, int t, int oldl, int oldt) {
                if (oldl != l || oldt != t) {
                    ScrollListenerRegistry.dispatchScroll(pullToRefreshBase, l, t, oldl, oldt);
                }
            }
        });

        PullToRefreshConfig.setRefreshDrawable(R.drawable.refresh_red);
        // The animation is built from the refresh_png_series drawable with the arguments 13, 2 and
        // 32, scaled by the screen density on both axes.
        PullToRefreshConfig.setAnimationDrawable(
                BitmapUtils.createAnimation(R.drawable.refresh_png_series, 13, 2, 32,
                        AppUIUtils.getDensity(), AppUIUtils.getDensity()));

        // A square size taken from the d30 dimension, with 20dp above and 10dp below, centered
        // horizontally and pinned to the bottom of a FrameLayout parent.
        FrameLayout.LayoutParams lhHalf = new FrameLayout.LayoutParams(
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.d30),
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.d30));
        lhHalf.topMargin = AppUIUtils.dpToPx(20.0F);
        lhHalf.bottomMargin = AppUIUtils.dpToPx(10.0F);
        lhHalf.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        PullToRefreshConfig.setFrameLayoutParams(lhHalf);

        // The same square size for a LinearLayout parent, with 5dp above and below and no gravity
        // set.
        LinearLayout.LayoutParams llHalf = new LinearLayout.LayoutParams(
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.d30),
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.d30));
        llHalf.topMargin = AppUIUtils.dpToPx(5.0F);
        llHalf.bottomMargin = AppUIUtils.dpToPx(5.0F);
        PullToRefreshConfig.setLinearLayoutParams(llHalf);
    }
}
