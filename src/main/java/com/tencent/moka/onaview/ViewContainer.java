package com.tencent.moka.onaview;

import android.view.ViewGroup;

/**
 * Supplies a view with a parent group and a child index.
 */
public interface ViewContainer {
    void setContainer(ViewGroup viewGroup);
    void setChildIndex(int childIndex);
}
