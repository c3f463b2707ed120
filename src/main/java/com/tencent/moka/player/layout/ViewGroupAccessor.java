/*
 * Declares one interface over a scrollable ViewGroup: its parent, attached children and size, and
 * its index within its parent. It pairs add and remove calls for layout-change, global-layout and
 * scroll listeners, and adds a per-child callback.
 */
package com.tencent.moka.player.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.moka.player.util.ScrollListenerRegistry;
import com.tencent.moka.utils.AppUtils;

/**
 * ViewGroup访问器。实现ViewGroup的通用访问操作接口
 */
public interface ViewGroupAccessor {
    ViewGroup getParentView();

    View getChildAt(int position);

    int getChildCount();

    int getHeight();

    int getWidth();

    /**
     * Position of this view among its parent's children.
     */
    int getIndex();

    void addLayoutChangeListener(View.OnLayoutChangeListener listener);

    void removeLayoutChangeListener(View.OnLayoutChangeListener listener);

    void addGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener);

    void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener);

    void addScrollListener(ScrollListenerRegistry.OnScrollListener listener);

    void removeScrollListener(ScrollListenerRegistry.OnScrollListener listener);

    void forEachChild(AppUtils.Callback<View> callback);
}
