/*
 * Keeps a ViewPlayController's player wrappers in step with the adapter's data, and passes the
 * controller on to item views. When the data changes, it collects the non-empty play key of each
 * item. It then releases every wrapper whose page key is no longer among those keys, or all
 * wrappers when no item has a key. Only after that does it forward the change to the base adapter.
 * An attached item view that implements PlayableView receives the controller given earlier through
 * setPlayController.
 */
package com.tencent.moka.player.viewplay;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.util.ItemKeys;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.recycler.BaseItemAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 包含自动播放控制的适配器抽象类
 */
public abstract class BasePlayAdapter extends BaseItemAdapter implements PlayDataSource {

    /**
     * Null until setPlayController is called; while it is null, no wrapper cleanup or view linking
     * happens.
     */
    protected ViewPlayController playController;

    public String getPlayKey(int position) {
        return ItemKeys.keyOf(getItem(position));
    }

    /**
     * 传入播放控制器以便适配器构造的 View 自动与之关联
     */
    @Override
    public void setPlayController(ViewPlayController playController) {
        this.playController = playController;
    }

    /**
     * 通知数据更新
     */
    @Override
    public void notifyDataChanged() {
        // Key collection is skipped entirely when there is no controller or the controller holds
        // no wrappers.
        if (playController != null && !AppUtils.isEmpty(playController.getWrappers())) {
            releaseUnusedWrappers(playController, collectPlayKeys());
        }
        super.notifyDataChanged();
    }

    /**
     * 释放数据中已不存在的播放器 Wrapper
     */
    public void releaseUnusedWrappers(ViewPlayController controller, ArrayList<String> playKeys) {
        if (controller == null) {
            return;
        }
        Collection<AbstractPlayerHolder> wrappers = controller.getWrappers();
        if (!AppUtils.isEmpty(wrappers)) {
            if (!AppUtils.isEmpty(playKeys)) {
                removeUnlisted(controller, wrappers, playKeys);
            } else {
                // No item has a key, so every wrapper is stale.
                controller.releaseAll();
            }

        }
    }

    private void removeUnlisted(ViewPlayController controller, Collection<AbstractPlayerHolder> wrappers, ArrayList<String> playKeys) {
        Iterator<AbstractPlayerHolder> itr = wrappers.iterator();
        while (itr.hasNext()) {
            AbstractPlayerHolder wrapper = itr.next();
            // Removal goes through the iterator of the controller's own live set, so the wrapper
            // leaves the set before it is released; with keys [a, b] and wrappers for a and c,
            // only c is dropped.
            if (!playKeys.contains(wrapper.getPageKey())) {
                itr.remove();
                controller.releaseWrapper(wrapper);
            }
        }
    }

    @NonNull
    private ArrayList<String> collectPlayKeys() {
        ArrayList<String> playItemList = new ArrayList<>();
        for (int index = 0; index < getItemCount2(); index++) {
            String key = getPlayKey(index);
            if (!TextUtils.isEmpty(key)) {
                playItemList.add(key);
            }
        }
        return playItemList;
    }

    /**
     * 关联 View 和播放控制器
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (playController != null && holder != null) {
            if (holder.itemView instanceof PlayableView) {
                ((PlayableView) holder.itemView).setViewPlayController(playController);
            }
        }
    }

}
