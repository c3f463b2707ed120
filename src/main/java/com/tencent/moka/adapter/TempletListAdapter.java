/*
 * Builds a RecyclerView list of template rows for one channel, each row a view that ONAViewTools
 * produces for the item's type. loadData creates a ChannelLoader and registers this adapter, so
 * load results come back through onDataLoaded, which replaces or extends the row list, schedules a
 * full refresh and reports the outcome to the PageCallback. Binding turns each row's raw item data
 * into a JceStruct whose class name is derived from the item type, then hands it to the row's view
 * together with the shared listener and config. loadData must run before stopLoading, reload or
 * refresh, since all three use the loader it creates.
 */
package com.tencent.moka.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.paging.ChannelLoader;
import com.tencent.moka.onaview.ConfigurableView;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.OnaFailedView;
import com.tencent.moka.protocol.jce.EONAViewType;
import com.tencent.moka.protocol.jce.TempletItem;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempletListAdapter extends BaseItemAdapter implements 
        DataLoader.LoadListener {
    /**
     * Raw list of TempletLine rows; null until the first page arrives and again after clear.
     */
    protected List items5;
    protected PageCallback callback;
    protected Context context;
    protected ActionListener listener;
    protected ChannelLoader loader;
    protected Map<String, String> config = new HashMap<>();
    /**
     * Number of extra loadMore calls still to make; each onDataLoaded spends one.
     */
    private int retryCount;

    @Override
    public int getDataViewType(int position) {
        // Out-of-range positions and rows without an item fall back to type 0.
        if(items5 != null && items5.size() > position) {
            TempletItem templetItem = ((TempletLine)items5.get(position)).item;
            if(templetItem != null) {
                return templetItem.itemType;
            }
        }

        return 0;
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    public TempletListAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void loadData(String channelId) {
        // items5 is left untouched here, so non-cache pages from this load are appended to any
        // rows already held.
        loader = new ChannelLoader();
        loader.addListener(this);
        loader.setChannelId(channelId);
        loader.load(channelId);
    }

    public void stopLoading() {
        loader.releaseCache();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = (View) ONAViewTools.getView(viewType, context);
        return new TempletViewHolder(view);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder != null && holder.itemView != null) {
            if(holder.itemView instanceof OnaFailedView) {
                return;
            }

            int state = getDataViewType(position);
            if(holder.itemView != null && holder.itemView instanceof ConfigurableView) {
                ((ConfigurableView) holder.itemView).setOnActionListener(listener);
                ((ConfigurableView) holder.itemView).setConfig(config);
                TempletLine t5 = (TempletLine) items5.get(position);
                if(t5.item != null) {
                    // The struct class name is the enum constant's name without its "Enum" prefix,
                    // placed in EONAViewType's package; a constant printed as EnumFoo maps to
                    // class Foo there.
                    String name = EONAViewType.convert(t5.item.itemType).toString();
                    name = name.substring("Enum".length());
                    JceStruct data = ONAViewTools.parseStruct(EONAViewType.class.getPackage().getName() + "." + name, t5.item.data);
                    ((ConfigurableView) holder.itemView).setData(data);
                }
                MokaLog.debug("looperPerform", "onBindInnerViewHolder2 hashCode = " + holder.itemView.hashCode());
            }
        }

    }

    public void reload() {
        loader.loadMore();
    }

    /**
     * Loads the channel's first page again.
     */
    public void refresh() {
        loader.ensureCacheHolder();
    }

    @Override
    public void onDataLoaded(DataLoader dataLoader, int requestType, boolean isSuccess, Object data) {

        DataPage page = (DataPage)data;

        if (page != null) {
            // Cache pages replace the whole list, while network pages set it when it is null and
            // are appended otherwise.
            if( page.isFromCache()){
                items5 = page.getItems();
            } else if (items5 == null) {
                items5 = page.getItems();
            } else {
                items5.addAll(page.getItems());
            }
            postNotifyDataChanged();
            if (callback != null) {
                // isEmpty is true when the page's item list is null or empty; isCache and hasMore
                // come straight from the page.
                callback.onResult(requestType, page.isFromCache(), page.hasMore(), page.getItems() == null || page.getItems().size() == 0, data);
            }
        } else {
            if (callback != null) {
                // A null page is reported as cached, with no more data and empty.
                callback.onResult(requestType, true, false, true, data);
            }
        }

        // Post-decrement: with retryCount 2, the first two results each trigger loadMore and later
        // ones do not, while the counter keeps falling below zero.
        if (retryCount-- > 0) {
            reload();
        }
    }

    public void clear() {
        items5 = null;
        postNotifyDataChanged();
    }

    private void postNotifyDataChanged() {
        // Both load results and clear end here, so every list change ends in one full
        // notifyDataSetChanged.
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                // Header, item, footer遍历下
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getDataCount() {
        return items5 == null ? 0 : items5.size();
    }

    public static interface PageCallback {
        /**
         * 加载完成回调
         *
         * @param requestType  请求类型
         * @param isCache      是否来自缓存
         * @param hasMore      是否有更多数据可以加载
         * @param isEmpty      是否为空页面
         * @param userData     userData
         */
        public void onResult(int requestType, boolean isCache, boolean hasMore, boolean isEmpty, Object userData);
    }

    public class TempletViewHolder extends RecyclerView.ViewHolder {
        public TempletViewHolder(View itemView) {
            super(itemView);
            // Tags the view with its holder so code that has only the view can reach the holder.
            itemView.setTag(this);
        }
    }
}
