/*
 * Adapts an ONARecyclerView to the accessor and item-listener interfaces. Child lookup, size and
 * layout listeners come from RecyclerViewWrapper. Item touch listeners are handed straight to the
 * view's addTouchListener and removeTouchListener, and are skipped when getView() returns null.
 */
package com.tencent.moka.player.layout;

import com.tencent.qqlive.callback.TouchCallbacks;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

public class OnaRecyclerWrapper<T extends ONARecyclerView> extends RecyclerViewWrapper<T> implements ItemListenerRegistry {

    public OnaRecyclerWrapper(T view, int orientation) {
        super(view, orientation);
    }

    @Override
    public void addItemListener(TouchCallbacks.OnUpEventListener listener) {
        if(getView()!=null) {
            getView().addTouchListener(listener);
        }
    }

    @Override
    public void removeItemListener(TouchCallbacks.OnUpEventListener listener) {
        if(getView()!=null) {
            getView().removeTouchListener(listener);
        }
    }
}
