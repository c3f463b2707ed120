/*
 * Declares adding and removing OnUpEventListener touch callbacks for list items, implemented by
 * both recycler wrappers.
 */
package com.tencent.moka.player.layout;

import com.tencent.qqlive.callback.TouchCallbacks;

public interface ItemListenerRegistry {
    void addItemListener(TouchCallbacks.OnUpEventListener listener);

    void removeItemListener(TouchCallbacks.OnUpEventListener listener);
}
