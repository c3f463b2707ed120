/*
 * Compares play views by visible ratio, then by reversed child position in the host.
 */
package com.tencent.moka.player.util;

import android.view.View;

import com.tencent.moka.player.layout.ViewGroupAccessor;
import com.tencent.moka.player.viewplay.PlayableView;

import java.util.Comparator;

/**
 * 播放视图的播放优先顺序：露出比例小的在前；比例相同时，列表中靠后的在前。
 * 排序后的最后一个即最应播放的视图。
 */
public class ViewOrderComparator implements Comparator<PlayableView> {

    private final ViewGroupAccessor host;

    public ViewOrderComparator(ViewGroupAccessor host) {
        this.host = host;
    }

    @Override
    public int compare(PlayableView left, PlayableView right) {
        int result = Double.compare(VisibilityUtils.getVisibleRatio(left), VisibilityUtils.getVisibleRatio(right));
        if (result == 0) {
            // Arguments are swapped, so on a tie the later child sorts first. Example: positions 2
            // and 5 give compare(5, 2) = 1, so position 2 sorts after position 5.
            result = Integer.compare(positionOf(right), positionOf(left));
        }
        return result;
    }

    /**
     * Matches by reference among the host's direct children; a view that is not a child gets -1
     * and, on a tie, sorts after every child.
     */
    private int positionOf(PlayableView view) {
        int count = host.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = host.getChildAt(index);
            if (child == view) {
                return index;
            }
        }
        return -1;
    }
}
