package com.tencent.moka.onaview;

import android.view.ViewGroup;

/**
 * A view in a list that is told its list again after a layout and the auto-scroll state (1 start,
 * 2 pause).
 */
public interface ViewContainer {
    void onReposition(ViewGroup parent);
    void onAutoScrollState(int state);
}
