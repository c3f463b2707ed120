/*
 * Adapter for feed pages built from ONA views, with all item data held in a HomeDataManager
 * created for a target user and page type. Loading, refreshing and cancelling are passed on to
 * that manager. A data change of type 0 redraws the list. Each bound view is configured with the
 * action listener, a page-id config and its item data, then gets exposure and reposition listeners
 * if it supports them. Single items can be removed or have sections inserted after them; the
 * redraw is posted through MokaApplication.post after the data changes.
 */
package com.tencent.moka.adapter.pager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.HomeDataManager;
import com.tencent.moka.adapter.BaseViewHolder;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.onaview.ConfigurableView;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.OnaFailedView;
import com.tencent.moka.onaview.RepositionAware;
import com.tencent.moka.onaview.model.ViewCallback;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.onaview.model.ViewSection;
import com.tencent.moka.player.viewplay.BasePlayAdapter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;

import java.util.HashMap;
import java.util.Map;

public class OnaPagerAdapter extends BasePlayAdapter implements HomeDataManager.OnDataChangedListener {

    private Context context;
    /**
     * Package-private, so subclasses in this package read user profile data from it directly.
     */
    HomeDataManager dataManager;

    private ActionListener dataListener;
    private ViewClickListener exposureListener;
    private RepositionAware.OnRepositionListener repositionListener;
    /**
     * Selects the page_id that buildPageConfig sends to every bound view.
     */
    private int pageType;

    public OnaPagerAdapter(Context context, long targetUid, int pageType) {
        this.context = context;
        this.pageType = pageType;
        dataManager = new HomeDataManager(targetUid, pageType);
    }

    public void setDataListener(ActionListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setExposureListener(ViewClickListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    public void setRepositionListener(RepositionAware.OnRepositionListener repositionListener) {
        this.repositionListener = repositionListener;
    }

    /**
     * Registers this adapter and the given listener with the data manager; until this is called,
     * data changes never reach onDataChanged.
     */
    public void setDataChangedListener(HomeDataManager.OnDataChangedListener onDataChangedListener) {
        this.dataManager.addListener(this);
        this.dataManager.addListener(onDataChangedListener);
    }

    /**
     * Asks the data manager to refresh; new data arrives later through onDataChanged.
     */
    public void collectPlayKeys() {
        dataManager.refresh();
    }

    public void loadNextPage() {
        dataManager.loadMore();
    }

    public void stopLoading() {
        dataManager.cancelRequest();
    }

    @Override
    public void onDataChanged(int type, boolean success, boolean isRetry, boolean isCache, boolean hasPre, boolean hasMore) {
        if (type == 0) {
            notifyDataChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int dataViewType) {
        View view;
        // view types from 1506 on are local views
        if (dataViewType >= 1506) {
            view = (View) ONAViewTools.createLocalView(dataViewType, context);
        } else {
            view = (View) ONAViewTools.getView(dataViewType, context);
        }
        return new BaseViewHolder(view);
    }

    /**
     * Nothing is bound for an out-of-range position or an OnaFailedView. Any other item view must
     * implement ConfigurableView, or the casts throw. Listener and config are set before setData,
     * so the view has them when it receives its data.
     */
    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ONAViewTools.ViewItem item = getOnaItem(position);
        if (item == null || viewHolder == null || viewHolder.itemView == null) {
            return;
        }
        if (viewHolder.itemView instanceof OnaFailedView) {
            return;
        }

        ((ConfigurableView) viewHolder.itemView).setOnActionListener(dataListener);
        ((ConfigurableView) viewHolder.itemView).setConfig(buildPageConfig());
        ((ConfigurableView) viewHolder.itemView).setData(item.getValue());

        bindOnaView(viewHolder.itemView, position, item.label);
    }

    /**
     * A new single-entry map on every bind, mapping pageType to page_id. For example, type 4 gives
     * "HomeTab_Explore", and any unknown type gives an empty page_id.
     */
    private Map<String, String> buildPageConfig() {
        Map<String, String> config = new HashMap<>(1);
        String pageId = "";
        switch (pageType) {
            case 0:
                pageId = "HomeTab_TimelineFeeds";
                break;
            case 1:
                pageId = "HomeTab_MyFeeds";
                break;
            case 2: // 关注
                pageId = "HomeTab_AttentionFeeds";
                break;
            case 3: // 用户个人页
                pageId = "GuestActivity";
                break;
            case 4: // 发现
                pageId = "HomeTab_Explore";
                break;
            default:
                break;
        }
        config.put("page_id", pageId);
        return config;
    }

    /**
     * Overridden by subclasses that need extra per-view work; they call this first.
     */
    protected void bindOnaView(View itemView, int position, String label) {
        if (itemView instanceof ViewCallback) {
            ((ViewCallback) itemView).onResult(exposureListener, position, label);
        }
        if (itemView instanceof RepositionAware) {
            ((RepositionAware) itemView).setOnRepositionListener(repositionListener);
        }
    }

    @Override
    public int getDataCount() {
        return dataManager.getItems().size();
    }

    /**
     * Out-of-range positions report view type -1.
     */
    @Override
    public int getDataViewType(int position) {
        ONAViewTools.ViewItem onaItem = getOnaItem(position);
        return onaItem == null ? -1 : onaItem.getViewType();
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    protected ONAViewTools.ViewItem getOnaItem(int position) {
        return position >= 0 && position < getDataCount() ? dataManager.getItems().get(position) : null;
    }

    /**
     * Releases the manager's data and redraws.
     */
    public void reloadData() {
        dataManager.release();
        notifyDataChanged();
    }

    @Override
    public int getItemCount2() {
        return getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return getOnaItem(position);
    }

    /**
     * Taken from the manager's getCount, which may differ from the list size used by getDataCount.
     */
    public int getLoadedCount() {
        return dataManager != null ? dataManager.getCount() : 0;
    }

    /**
     * The feed is found by the model's data, cast to String; a missing feed or out-of-range index
     * does nothing. The item leaves the data set at once, and the removal notice follows later
     * through the posted runnable.
     */
    public void removeViewModel(final ViewModel model) {
        if (dataManager == null || model == null) {
            return;
        }

        final int position = dataManager.indexOfFeed((String) model.getData());
        if (position >= 0 && position < getItemCount2()) {
            dataManager.removeItem(position);
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved2(position);
                }
            });
        }
    }

    /**
     * Accepts only a ViewSection with a non-blank title and items. The section's items go in after
     * the feed whose id equals the title, so the posted notice starts at position + 1. For
     * example, a match at 3 with 2 items reports positions 4 and 5.
     */
    public synchronized void insertItem(final ViewModel model) {
        if (model == null || !(model.getData() instanceof ViewSection)) {
            return;
        }

        final ViewSection section = (ViewSection) model.getData();
        if (section == null || AppUtils.isBlank((CharSequence) section.title) || AppUtils.isEmpty(section.items)) {
            return;
        }

        final int position = dataManager.indexOfFeed(section.title);
        MokaLog.debug("ONAPagerAdapter", "ONAPagerAdapter -> insertItem: position = " + position);
        if (position >= 0 && position < getItemCount2() && dataManager.insertItems(position, section.items)) {
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted2(position + 1, section.items.size());
                }
            });
        }
    }
}
