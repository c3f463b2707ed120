package com.tencent.moka.onaview.model;

import android.view.View;

/**
 * Implementations get the clicked item's ViewModel together with the view.
 */
public interface ViewClickListener {
    /**
     * Callback for on item click
     *
     * @param who {@link android.view.View} clicked
     * @param itemPosition position of item clicked
     * @return should consumed this click event
     */
    boolean onItemClick(ViewModel rm, View who, int itemPosition);
}
