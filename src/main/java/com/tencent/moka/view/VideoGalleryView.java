/*
 * Shows a three-column pull-to-refresh grid of local videos from a VideoListAdapter for picking
 * one. The view registers itself as the adapter's click and state listener and as a PlayHistory
 * listener. selectedIndex is kept in step with the adapter's per-item selected flag. A click is
 * first offered to the outer OnItemSelectListener, and the highlight moves only if that returns
 * true. A finished load scrolls to and reports the adapter's selected video. A play start
 * highlights the video whose path matches the history key. Coming to rest on the last item after a
 * downward scroll asks the adapter to refresh.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tencent.moka.R;
import com.tencent.moka.adapter.VideoListAdapter;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.model.LocalVideoTask;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.view.decoration.GridSpacingDecoration;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import java.lang.ref.WeakReference;

/**
 * 相册选择，视频列表样式
 */

public class VideoGalleryView extends MaterialMoveListenPullToRefreshRecyclerView implements VideoListAdapter.OnVideoClickListener, PlayHistory.HistoryListener, UtilCallbacks.StateListener {
    /**
     * Both sizes are read from dimension resources once, when the class loads.
     */
    private static final int HORIZONTAL_PADDING = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
    private static final int ITEM_SPACING = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);

    private ONARecyclerView recyclerView;
    private VideoListAdapter videoAdapter;
    private GridLayoutManager layoutManager;
    /**
     * -1 means no selection; each place that sets it also flips the adapter's selected flag and
     * notifies that item.
     */
    private int selectedIndex = -1;
    /**
     * Being weak, the reference does not keep the listener alive; callers must hold it strongly or
     * callbacks stop once it is collected.
     */
    private WeakReference<OnItemSelectListener> itemClickListenerRef; // 当点击了某一项时，回调给上层页面的处理。
    /**
     * Overwritten on every scroll step, so it reflects only the sign of the last movement.
     */
    private boolean scrolledDown = false; // 当前已经向下滑动了。

    private RecyclerView.OnScrollListener scrollListener2 = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //监测滚动到列表底部时，刷新列表数据
            if(newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager!=null) {
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                int adapterItemCount = layoutManager.getItemCount();

                if (videoAdapter != null) {
                    // Example: with 30 items, a last visible position of 29 gives 29+1 == 30, so
                    // the adapter refreshes if the last movement was downward; coming to rest
                    // there after an upward movement does nothing.
                    if ((lastItemPosition+1) == adapterItemCount && scrolledDown) {
                        videoAdapter.refresh();
                    }
                }
            }
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero delta also counts as not scrolled down.
            scrolledDown = dy>0;
        }
    };

    public VideoGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoGalleryView(Context context) {
        // Delegates to the two-argument constructor so initView runs once.
        this(context, null);
    }

    private void initView(Context context){
        // Kept in a field because the scroll listener reads visible positions from it.
        layoutManager = new GridLayoutManager(context, 3);
        setHeaderMode(18);
        setFooterMode(35);
        recyclerView = (ONARecyclerView) this.getRefreshableView();
        recyclerView.setPadding(HORIZONTAL_PADDING, 0, HORIZONTAL_PADDING, 0);
        recyclerView.setLinearLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(ITEM_SPACING, ITEM_SPACING));
        videoAdapter = new VideoListAdapter();
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setRecyclerView(recyclerView);
        videoAdapter.setListener(this);
        videoAdapter.setSelectListener(this);
        addScrollListener(scrollListener2);
        PlayHistory.addListener(this);
    }

    public void setTopicId(String id){
        // Results come back through onStateChanged.
        videoAdapter.loadVideos(id);
    }

    @Override
    public void onStateChanged(int type, boolean success, boolean result, boolean hasMore) {

        if(success && videoAdapter!=null){
            int videoIndex = videoAdapter.getSelectedIndex();
            if(videoIndex>=0 && videoIndex<videoAdapter.getItemCount()){
                scrollToPosition2(videoIndex);
                if(itemClickListenerRef!=null){
                    OnItemSelectListener listener = itemClickListenerRef.get();
                    if(listener!=null){
                        LocalVideoTask.VideoItem video = videoAdapter.getVideo(videoIndex);
                        if(video!=null){
                            listener.onItemSelected(video.path, video.size);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSelected(String url, int oldIndex, final int newIndex, long size) {
        boolean isOK = false;
        if(itemClickListenerRef!=null){
            OnItemSelectListener listener = itemClickListenerRef.get();
            if(listener!=null){
                isOK = listener.onItemSelected(url, size);
            }
        }
        if(isOK){
            if(oldIndex>=0){
                videoAdapter.setVideoSelected(oldIndex, false);
                videoAdapter.notifyItemChanged(oldIndex);
            }
            if(newIndex>=0){
                selectedIndex = newIndex;
                videoAdapter.setVideoSelected(selectedIndex, true);
                videoAdapter.notifyItemChanged(newIndex);
            }
        }
    }

    public void setOnItemClickListener(OnItemSelectListener listener){
        itemClickListenerRef =new WeakReference<>(listener);
    }

    @Override
    public void onPlayStart(PlayHistory.HistoryItem item, int flagAsRecovery) {
        if(item!=null && selectedIndex>=0) {
            if(!item.hasKey() || (videoAdapter.getVideo(selectedIndex)!=null && !AppUtils.isEqual(item.key, videoAdapter.getVideo(selectedIndex).path))) {
                videoAdapter.setVideoSelected(selectedIndex, false);
                videoAdapter.notifyItemChanged(selectedIndex);
                selectedIndex = -1;
            }
        }
        if(item!=null && item.hasKey()) {
            for(int i=0; i<videoAdapter.getDataCount(); i++) {
                if (videoAdapter.getVideo(i) != null && AppUtils.isEqual(item.key, videoAdapter.getVideo(i).path)) {
                    selectedIndex = i;
                    videoAdapter.setVideoSelected(selectedIndex, true);
                    videoAdapter.notifyItemChanged(selectedIndex);
                }
            }
        }
    }

    /**
     * Only scrolls the list back to the selected item, when that index is within the adapter's
     * item count.
     */
    public void cancelExposureTask() {
        if(recyclerView!=null && selectedIndex>=0 && selectedIndex<videoAdapter.getItemCount()) {
            recyclerView.scrollToDataPosition(selectedIndex);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    public interface OnItemSelectListener {
        /**
         * The return value decides whether onVideoSelected moves the highlight; onStateChanged
         * ignores it.
         */
        boolean onItemSelected(String path, long size); // 返回是否已处理
    }
}
