/*
 * Attaches itself as the target view's touch listener and checks each touch position against the
 * on-screen rectangles of the views passed in. Those rectangles are measured once, on the first
 * touch, and reused for every later touch. A touch outside all of them asks the input method
 * manager to hide the keyboard. The listener always returns false, so the target still handles its
 * touches normally.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqlive.utils.ListUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 监听用户的点击事件，如果点击的位置不在指定 view 上，隐藏输入法。
 */
public class KeyboardHider implements View.OnTouchListener {
    private List<View> ignoredViews;
    private Map<View, Rect> rectCache;
    private View target;
    /**
     * Once true, rectangles are never measured again, so a view that moves after the first touch
     * is still checked at its old position.
     */
    private boolean hasCachedRects = false;

    public KeyboardHider(View target, View...ignoredViews) {
        this.target = target;
        this.ignoredViews = Arrays.asList(ignoredViews);
        rectCache = new ArrayMap<>();
        this.target.setOnTouchListener(this);
    }

    private void cacheRects() {
        if (!hasCachedRects) {
            ListUtils.forEach(ignoredViews, new ListUtils.ItemCallback<View>() {
                @Override
                public void onItem(View view) {
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    rectCache.put(view, rect);
                }
            });

            hasCachedRects = true;
        }
    }

    /**
     * With no ignored views, every touch counts as outside.
     */
    private boolean isOutside(float x, float y) {
        cacheRects();
        for (View view : ignoredViews) {
            Rect rect = rectCache.get(view);
            if (contains(rect, x, y)) {
                return false;
            }
        }

        return true;
    }

    private boolean contains(Rect rect, float x, float y) {
        // Edges are inclusive: a point on the border counts as inside.
        if (rect.left <= x && x <= rect.right && rect.top <= y && y <= rect.bottom) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Touch coordinates are relative to v; adding v's window location moves them into the same
        // space as the cached rectangles before the check.
        if (isOutside(event.getX() + location[0], event.getY() + location[1])) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        return false;
    }
}
