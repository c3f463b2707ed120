/*
 * Lets a view report itself and an int position to a reposition listener.
 */
package com.tencent.moka.onaview;

import android.view.View;

public interface RepositionAware {
    void setOnRepositionListener(OnRepositionListener listener);
    interface OnRepositionListener {
        void onReposition(View view, int bottom);
    }
}
