/*
 * Helpers for exposure checks: maps a descendant view's bounds into an ancestor's scrolled
 * coordinates, and adds to a collection without duplicates.
 */
package com.tencent.qqlive.exposure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.AppContext;

import java.util.Collection;

public class ExposureViewUtils {

    /**
     * One buffer serves every call, so each call zeroes it before use.
     */
    private static float[] tempLocation = new float[2];

    /**
     * Adds each view's left and top up the parent chain, subtracting each intermediate parent's
     * scroll and finally from's own. Example: a child at top 50 inside a parent at top 300
     * scrolled by 100 gives 50 - 100 + 300 = 250. Returns false when from is not an ancestor.
     */
    public static boolean computeRelativeRect(ViewGroup from, View child, Rect rect) {
        if (AppContext.isDebug() && !child.isAttachedToWindow()) {
            Logger.error("ExposureReporterUtils", "view:[" + child.hashCode() + "] not attach to window! but ok, we continue do it, we could!");
        }
        float[] tempLocation = ExposureViewUtils.tempLocation;
        tempLocation[0] = tempLocation[1] = 0;
        // first, left, top
        ExposureViewUtils.tempLocation[0] += child.getLeft();
        ExposureViewUtils.tempLocation[1] += child.getTop();

        ViewParent relativeParent = child.getParent();
        while (relativeParent instanceof View && relativeParent != from) {
            View viewGroup = (View) relativeParent;
            ExposureViewUtils.tempLocation[0] -= viewGroup.getScrollX();
            ExposureViewUtils.tempLocation[1] -= viewGroup.getScrollY();
            ExposureViewUtils.tempLocation[0] += viewGroup.getLeft();
            ExposureViewUtils.tempLocation[1] += viewGroup.getTop();

            relativeParent = viewGroup.getParent();
        }

        if (from != null) {
            ExposureViewUtils.tempLocation[0] -= from.getScrollX();
            ExposureViewUtils.tempLocation[1] -= from.getScrollY();
        }
        // bottom, right
        rect.left = (int) (ExposureViewUtils.tempLocation[0] + 0.5f);
        rect.top = (int) (ExposureViewUtils.tempLocation[1] + 0.5f);
        rect.right = rect.left + child.getWidth();
        rect.bottom = rect.top + child.getHeight();
        return relativeParent == from;
    }

    public static <T> void addIfAbsent(Collection<T> collection, T newItem) {
        if (collection != null && !collection.contains(newItem)) {
            collection.add(newItem);
        }

    }
}
