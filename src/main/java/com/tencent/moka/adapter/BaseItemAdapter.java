/*
 * Base for item adapters that holds one optional selection listener, which subclasses call with
 * the chosen row position.
 */
package com.tencent.moka.adapter;

public abstract class BaseItemAdapter extends com.tencent.moka.view.recycler.BaseItemAdapter {

    protected ItemSelectListener listener;

    public interface ItemSelectListener {
        void onSelected(int position);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

}
