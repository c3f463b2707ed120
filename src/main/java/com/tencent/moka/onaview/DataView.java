/*
 * Minimal contract for views that take a bound data object and an action listener.
 */
package com.tencent.moka.onaview;

import com.tencent.moka.action.ActionListener;

public interface DataView {
    void setData(Object obj);

    void setOnActionListener(ActionListener actionListener);
}
