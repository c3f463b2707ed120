/*
 * Abstract base for ViewGroupAccessor that holds the wrapped ViewGroup and a layout orientation.
 * Size, index and layout listeners go straight to the wrapped view. Scroll listeners go through
 * the static ScrollListenerRegistry together with that view. getParentView, getChildCount and
 * getChildAt are left to subclasses, and forEachChild is built on the last two.
 */
package com.tencent.moka.player.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.tencent.moka.player.util.ScrollListenerRegistry;
import com.tencent.moka.utils.AppUtils;

/**
 * ViewGroup访问器实现的基类
 */
public abstract class ViewGroupWrapper<T extends ViewGroup> implements ViewGroupAccessor {
    protected final T view;
    /**
     * Always LinearLayout.HORIZONTAL or VERTICAL after construction; passing 2, for example,
     * stores VERTICAL.
     */
    protected final int orientation;

    public ViewGroupWrapper(T viewGroup, int orientation) {
        view = viewGroup;

        if (!isValidOrientation(orientation)) {
            orientation = LinearLayout.VERTICAL;
        }

        this.orientation = orientation;
    }

    public T getView() {
        return view;
    }

    @Override
    public int getIndex() {
        // A detached view has no parent, so 0 is returned, the same value as for the first child.
        ViewGroup parentView = (ViewGroup) view.getParent();

        int index = 0;
        if (parentView != null) {
            index = parentView.indexOfChild(view);
        }

        return index;
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public void addScrollListener(ScrollListenerRegistry.OnScrollListener listener) {
        // Removal passes the same view and listener pair to ScrollListenerRegistry.removeListener.
        ScrollListenerRegistry.addListener(view, listener);
    }

    @Override
    public void removeScrollListener(ScrollListenerRegistry.OnScrollListener listener) {
        ScrollListenerRegistry.removeListener(view, listener);
    }

    @Override
    public void addLayoutChangeListener(View.OnLayoutChangeListener listener) {
        view.addOnLayoutChangeListener(listener);
    }

    @Override
    public void removeLayoutChangeListener(View.OnLayoutChangeListener listener) {
        view.removeOnLayoutChangeListener(listener);
    }

    @Override
    public void addGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        // removeGlobalOnLayoutListener is the older name of ViewTreeObserver's
        // removeOnGlobalLayoutListener and removes the same registration.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    @Override
    public void forEachChild(AppUtils.Callback<View> callback) {
        // A null callback does nothing. Children are visited from index 0 up to a count read once
        // before the loop, so children attached during the loop are not visited.
        if (callback != null) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                callback.onCallback(getChildAt(i));
            }
        }
    }

    /**
     * Accepts only LinearLayout.HORIZONTAL and VERTICAL; the constructor replaces any other value
     * with VERTICAL.
     */
    public static boolean isValidOrientation(int orientation) {
        boolean validOrientation = true;

        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                validOrientation = true;
                break;
            default:
                validOrientation = false;
                break;
        }

        return validOrientation;
    }
}
