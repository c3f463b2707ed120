/*
 * Both constructors pass straight to LinearLayoutManager. The only change is that vertical
 * scrolling is refused, while horizontal scrolling still follows the parent's behaviour.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * a LinearLayoutManager that does not scroll vertically
 */
public class ExpandLinearLayoutManager extends LinearLayoutManager {


    public ExpandLinearLayoutManager(Context context) {
        super(context);
    }


    public ExpandLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
