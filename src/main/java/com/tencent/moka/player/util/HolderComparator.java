/*
 * Orders holders for eviction. A holder whose card view can no longer be found sorts first. When
 * both views are found, their play priority decides.
 */
package com.tencent.moka.player.util;

import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.PlayerViewFinder;

import java.util.Comparator;

/**
 * 播放器的淘汰顺序：视图已不在列表中的在前，其余按其视图的播放优先顺序
 */
public class HolderComparator implements Comparator<AbstractPlayerHolder> {

    private final ViewOrderComparator viewComparator;
    private final PlayerViewFinder viewFinder;

    public HolderComparator(ViewOrderComparator viewComparator, PlayerViewFinder viewFinder) {
        this.viewComparator = viewComparator;
        this.viewFinder = viewFinder;
    }

    @Override
    public int compare(AbstractPlayerHolder left, AbstractPlayerHolder right) {
        PlayableView leftView = viewFinder.findViewByKey(left.getPageKey());
        PlayableView rightView = viewFinder.findViewByKey(right.getPageKey());
        if (leftView == null || rightView == null) {
            // Trace: with a missing left view and a present right view this gives 0 - 1 = -1, so
            // left comes first; with both missing it gives 0, a tie.
            return (leftView == null ? 0 : 1) - (rightView == null ? 0 : 1);
        }
        return viewComparator.compare(leftView, rightView);
    }
}
