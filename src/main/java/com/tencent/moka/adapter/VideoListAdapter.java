/*
 * Lists local videos for selection and loads them through a LocalVideoTask that this adapter
 * listens to from construction. loadVideos sets the preselected path and loads the cache, refresh
 * calls the model's ensureCacheHolder, and onResult copies the model's items into this adapter's
 * own list. A click scrolls to the clicked position and reports the path, the previous and new
 * index, and the size to the OnVideoClickListener. setRecyclerView must be called before any
 * click, because onClick scrolls that view.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.model.LocalVideoTask;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.view.album.SingleVideoView;
import com.tencent.moka.view.album.UrlImageView;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import java.util.ArrayList;

/**
 * Description:视频选择列表适配器
 */


public class VideoListAdapter extends BaseItemAdapter implements DataLoader.LoadListener<DataPage<ArrayList<LocalVideoTask.VideoItem>>> {
    private OnVideoClickListener listener;
    private RecyclerView recyclerView;

    public interface OnVideoClickListener {
        /**
         * oldIndex is -1 when nothing was selected before.
         */
        void onVideoSelected(String path, int oldIndex, int index, long size);
    }

    /**
     * 点击选择当前视频
     */
    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    private UtilCallbacks.StateListener selectListener;

    /**
     * 刷新完成后调用
     */
    public void setSelectListener(UtilCallbacks.StateListener selectListener) {
        this.selectListener = selectListener;
    }

    private ArrayList<LocalVideoTask.VideoItem> videos = new ArrayList<>();
    /**
     * Stays -1 until a cached result has an item flagged as selected or a click sets it.
     */
    private int selectedIndex = -1;

    private LocalVideoTask videoDataModel;

    public VideoListAdapter() {
        videoDataModel = new LocalVideoTask();
        videoDataModel.addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(new SingleVideoView(parent.getContext()));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalVideoTask.VideoItem video = getVideo(position);
        ((VideoViewHolder) holder).videoView.setTag(position);
        ((VideoViewHolder) holder).bindVideo(video);
    }

    @Override
    public int getDataCount() {
        return getItemCount();
    }

    @Override
    public int getDataViewType(int position) {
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

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onResult(DataLoader item, int cookie, boolean hasLoadCompleted, DataPage<ArrayList<LocalVideoTask.VideoItem>> obj) {
        // Only cookie 0 results are handled, and only the item count is compared, so a result with
        // the same count but different items leaves the list as it was.
        if (cookie == 0 && videos.size() != videoDataModel.getItems().size()) {
            //视频数目不变时忽略本次回调
            videos.clear();
            videos.addAll(videoDataModel.getItems());
            // The selected index is recomputed only for cached results, from each item's selected
            // flag.
            if (obj != null && obj.isFromCache()) {
                updateSelectedIndex();
            }

            notifyDataSetChanged();
            if (selectListener != null) {
                // Reports fromCache as true when no page came back, and hasMore only when one did.
                selectListener.onStateChanged(cookie, (obj == null || obj.isFromCache()), (obj != null && obj.hasMore()), AppUtils.isEmpty(videos));
            }
        }
    }

    /**
     * 更新当前选择视频的索引
     */
    private void updateSelectedIndex() {
        // The first flagged item wins; if none is flagged, the previous index stays.
        for (int i = 0; i < getItemCount(); i++) {
            LocalVideoTask.VideoItem item = getVideo(i);
            if (item != null && item.selected) {
                selectedIndex = i;
                break;
            }
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SingleVideoView videoView;

        private VideoViewHolder(SingleVideoView itemView) {
            super(itemView);
            videoView = itemView;
            videoView.setOnClickListener(this);
        }

        private void bindVideo(LocalVideoTask.VideoItem video) {
            if (video != null) {
                videoView.setImageUrl(UrlImageView.buildFileUrl(video.path, video.size));
                videoView.setTitle(video.duration);
                videoView.setSelected(video.selected);
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in bindDataViewHolder, not from the holder's
            // adapter position.
            int index = (int) v.getTag();
            recyclerView.smoothScrollToPosition(index);
            // Scrolling happens before the bounds check, and the selected index is updated only
            // when a listener is set.
            if (listener != null && index >= 0 && index < videos.size()) {
                int oldIndex = selectedIndex;
                selectedIndex = index;
                listener.onVideoSelected(videos.get(index).path, oldIndex, selectedIndex, videos.get(index).size);
            }
        }
    }

    /**
     * 加载缓存，并更新UI
     *
     * @param selectedPath 已选中的视频路径
     */
    public void loadVideos(String selectedPath) {
        videoDataModel.setSelectedPath(selectedPath);
        videoDataModel.loadCacheAsync();
    }

    /**
     * 刷新所有本地视频数据，并更新UI
     */
    public void refresh() {
        videoDataModel.ensureCacheHolder();
    }

    /**
     * 按位置获取视频信息
     */
    public LocalVideoTask.VideoItem getVideo(int index) {
        // Returns null when out of range; bindVideo then draws nothing.
        return index >= 0 && index < videos.size() ? videos.get(index) : null;
    }

    /**
     * 获取选择的视频索引
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * 记录一个视频是否被选中
     *
     * @param index    被点击视频的索引
     * @param selected 被点击视频目前是否被选中
     */
    public void setVideoSelected(int index, boolean selected) {
        // Only changes the item's flag. selectedIndex is not updated and the adapter is not
        // notified, so the view shows the change only after the row is rebound.
        if (index >= 0 && index < videos.size()) {
            videos.get(index).selected = selected;
        }
    }
}
