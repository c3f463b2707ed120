/*
 * Shows story clips in a horizontal list that users reorder by dragging items left or right. The
 * drag callback maps each view holder to a data position through the TimelineAdapter. Only
 * positions below clipInfos.size() may move or be dropped on, so trailing adapter items stay
 * fixed. Each accepted move swaps entries in clipInfos and tells the adapter to move the clip.
 * When the selection changes, the listener learns whether any move happened. setTimelineAdapter
 * and setTimelineClipInfos must be called before the first drag, because the callback reads both.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.adapter.TimelineAdapter;
import com.tencent.moka.data.VideoClipSource;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 剧情选择(timeline)视图类，支持拖动排序
 */
public class StorySelectTimelineView extends ONARecyclerView {
    private TimelineAdapter timelineAdapter;

    /**
     * 所有剧情剪辑信息
     */
    private List<VideoClipSource> clipInfos = new ArrayList<>();

    private static final int itemSpacing =  AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);

    /**
     * Weak, so this view does not keep the listener alive.
     */
    private WeakReference<TimelineSelectListener> selectListener;

    public interface TimelineSelectListener {
        void onItemSelectionChanged(RecyclerView.ViewHolder item, boolean itemOrderChanged);
    }

    public StorySelectTimelineView(Context context) {
        this(context, null);
    }

    public StorySelectTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StorySelectTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setTimelineAdapter(TimelineAdapter adapter) {
        this.timelineAdapter = adapter;
    }

    public void setTimelineClipInfos(List<VideoClipSource> clipInfos) {
        // The caller's list is held as given, so swaps made while dragging show up in it.
        this.clipInfos = clipInfos;
    }

    public void setTimelineSelectListener(TimelineSelectListener listener) {
        this.selectListener = new WeakReference<>(listener);
    }

    private void initView(Context context) {
        // 关闭item变化时的动画效果
        RecyclerView.ItemAnimator animator = getItemAnimator();
        // With change animations off, an item that is rebound does not cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLinearLayoutManager(layoutManager);
        addItemDecoration(new SpacingItemDecoration(itemSpacing));

        // touchCallback is a field initializer, which Java runs after super(...) returns and
        // before initView, so it is already set here.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * 具体支持拖动的事件处理类
     */
    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        /**
         * 当前控制移动的ViewHolder
         */
        private ViewHolder selectedViewHolder;

        /**
         * 移动过程中是否产生移动过，用来判断参数是否需要变更
         */
        private boolean hasMoved;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 超出剪辑数据范围的item不可以参与拖动
            return timelineAdapter.getDataPosition(viewHolder) < clipInfos.size() ?
                    makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
            // Keeps a dragged clip from landing on one of the trailing non-clip items.
            return timelineAdapter.getDataPosition(target) < clipInfos.size();
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder
                targetViewHolder) {
            int srcPosition = timelineAdapter.getDataPosition(srcViewHolder);
            int targetPosition = timelineAdapter.getDataPosition(targetViewHolder);
            // Both ends are checked again, so neither the data swap nor the adapter move can touch
            // a position past the clip list.
            boolean canMove = srcPosition < clipInfos.size() && targetPosition < clipInfos.size();

            // Notify the adapter of the move
            if (canMove) {
                // 交换数据信息
                Collections.swap(clipInfos, srcPosition, targetPosition);
                // 交换Timeline中的位置顺序
                timelineAdapter.moveClip(srcPosition, targetPosition);
                hasMoved = true;
            }
            return canMove;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Do nothing...
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper calls this with the picked-up holder when a drag starts and with
            // null when it ends.
            super.onSelectedChanged(viewHolder, actionState);

            // Restores the scale of the previously selected item before anything else changes.
            if (selectedViewHolder != null) {
                // 取消上一个的放大效果
                selectedViewHolder.itemView.setScaleX(1);
                selectedViewHolder.itemView.setScaleY(1);
            }

            if (selectListener != null) {
                TimelineSelectListener listener = selectListener.get();
                if (listener != null) {
                    // hasMoved tells the listener whether any swap happened since the previous
                    // selection change. At the drop, viewHolder is null and the flag reports the
                    // whole drag.
                    listener.onItemSelectionChanged(viewHolder, hasMoved);
                }
            }
            hasMoved = false;

            if (viewHolder != null) {
                // 选中后放大区域
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
                viewHolder.itemView.invalidate(); // 提前进行刷新

                hasMoved = false; // 重置移动变化标识
            }

            selectedViewHolder = viewHolder;
        }
    };

    /**
     * 控制间距信息
     */
    private static class SpacingItemDecoration extends ItemDecoration {
        private int spacing;

        private SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets left spacing and the last item also gets right spacing. With spacing
            // s, there is s before the first item, between each pair of items, and after the last.
            if (parent.getAdapter().getItemCount() - 1 == parent.getLayoutManager().getPosition(view)) {
                outRect.right = spacing;
            }

            outRect.left = spacing;
        }
    }
}
