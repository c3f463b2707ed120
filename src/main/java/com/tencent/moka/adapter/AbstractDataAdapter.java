/*
 * Base for recycler adapters that fetch video lists through a VideoListModel created on first
 * load, with this adapter registered as the model's load listener. loadData has to run before
 * refresh or cancelRequest, because those two use the model that loadData creates. The items3 list
 * and the loadListener field are only stored and cleared here; subclasses fill and report them.
 */
package com.tencent.moka.adapter;

import com.tencent.moka.model.VideoListModel;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.recyclerview.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataAdapter extends RecyclerAdapter implements DataLoader.LoadListener {
    protected VideoListModel dataModel;
    protected List items3 = new ArrayList();
    protected LoadListener loadListener;

    public AbstractDataAdapter() {
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    /**
     * 重新加载缓存数据
     */
    public void refresh() {
        dataModel.loadCacheAsync();
    }

    /**
     * 取消数据请求
     */
    public void cancelRequest() {
        dataModel.releaseCache();
    }

    /**
     * 请求视频列表数据
     */
    public void loadData(String pageKey) {
        loadData(pageKey, "");
    }

    /**
     * The model is created and this adapter subscribed only on the first call, so later loads
     * reuse one registration. The one-argument overload passes an empty category.
     */
    public void loadData(String pageKey, String category) {
        if (dataModel == null) {
            dataModel = new VideoListModel();
            dataModel.addListener(this);
        }

        dataModel.loadVideoList(pageKey, category);
    }

    /**
     * Refreshes the view only when the list exists; a null list is left alone.
     */
    public void clearItems() {
        if (items3 != null) {
            items3.clear();
            notifyDataSetChanged();
        }
    }

    public interface LoadListener {
        void onLoadFinish(int key, boolean fromDB, boolean hasNext, boolean resultLen);
    }
}
