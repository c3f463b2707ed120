/*
 * Decides which list items get a player and owns the set of player holders (wrappers), each tied
 * to an item's page key. performTraversal gathers the PlayableView children and sorts them in list
 * order. It releases wrappers whose item view is gone, then walks back from the end asking views
 * to play until the limit is reached. loadVideo evicts a wrapper when the set is full, creates one
 * for the request and places its view in a ViewPlayLayout slot. The layout reads the same set
 * through a supplier to position each player.
 */
package com.tencent.moka.player.viewplay;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.holder.FeedPlayerHolder;
import com.tencent.moka.player.holder.PlayerHolderFactory;
import com.tencent.moka.player.layout.ViewGroupAccessor;
import com.tencent.moka.player.util.HolderComparator;
import com.tencent.moka.player.util.ItemKeys;
import com.tencent.qqlive.logger.Logger;
import com.tencent.moka.player.util.VisibilityUtils;
import com.tencent.moka.player.util.ViewOrderComparator;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.handler.WeakIdleHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 列表视频播放控制器，内部以图层的方式实现播放器的视图布局。
 *
 * <p>
 * 使用方法：
 * <ul>
 * <li>构造 {@link ViewPlayController} 实例，传递一个 {@link ViewGroupAccessor} 用于访问列表视图</li>
 * <li>调用 {@link ViewPlayController#loadVideo} 播放一个视频，传递一个 {@link PlayRequest}，表示一个播放请求</li>
 * <li>调用 {@link ViewPlayController#destroy} 释放播放器和释放播放控制相关的所有资源</li>
 * </ul>
 * </p>
 */
public class ViewPlayController {

    private static final String TAG = "ViewPlayController";

    // 播放器视图容器访问接口
    private ViewGroupAccessor playerContainer;

    // 内部可同时播放的最大视频个数
    private int maxPlayCount = 1;
    // 播放器查找策略
    private PlayerViewFinder viewFinder;
    /**
     * Live set shared with the layout and returned by getWrappers and getAllWrappers; a HashSet
     * has no order, so trimWrappers sorts a copy before choosing which wrapper to release.
     */
    private Set<AbstractPlayerHolder> wrappers;
    private Context context;
    // 视图布局
    private ViewPlayLayout layout;
    // 播放器列表顺序
    private ViewOrderComparator keyResolver;
    private HolderComparator holderComparator;

    public ViewPlayController(Context context, ViewGroupAccessor accessor, int maxCount) {
        this.context = context;
        this.playerContainer = accessor;
        // The supplier reads the wrappers field on each call, so it sees the set assigned a few
        // lines later and every later change.
        this.layout = new ViewPlayLayout(playerContainer, new ViewPlayLayout.WrapperSupplier() {
            @Override
            public Collection<AbstractPlayerHolder> getWrappers() {
                return wrappers;
            }
        });
        this.viewFinder = new PlayerViewFinder(accessor);
        this.wrappers = new HashSet<>();
        this.keyResolver = new ViewOrderComparator(playerContainer);
        this.holderComparator = new HolderComparator(keyResolver, viewFinder);
        maxPlayCount = maxCount;
    }

    /**
     * 遍历视频布局，并决定播放位置
     */
    public void performTraversal() {
        Logger.infoFormatted(TAG, "%08x.performTraversal", hashCode());

        // Forces the layout's next child snapshot to be rebuilt, even if the child count and the
        // first and last children look unchanged.
        layout.incrementPending(); // 列表视图结构可能已经改变，下次刷新
        final LinkedList<PlayableView> views = new LinkedList<>();
        playerContainer.forEachChild(new AppUtils.Callback<View>() {
            @Override
            public void onCallback(View v) {
                if (v instanceof PlayableView) {
                    views.add((PlayableView) v);
                }
            }
        });
        // 根据列表的顺序排序播放控件
        Collections.sort(views, keyResolver);
        // 释放不在列表内的播放器实例
        releasePlayerNotOnScreen(views);
        // 处理视频播放
        startNewPlay(views);
        layout.refreshLayout();
    }

    /**
     * 在当前线程的消息队列空闲时执行 {@link #performTraversal()}
     */
    public void performTraversalDelayed() {
        Logger.infoFormatted(TAG, "%08x.performTraversalDelayed", hashCode());
        // Looper.myQueue needs the calling thread to have a Looper; each call queues a separate
        // handler, so repeated calls before the queue goes idle cause repeated traversals.
        Looper.myQueue().addIdleHandler(new IdleTraversalHandler(this));
    }

    /**
     * 刷新播放器布局
     */
    public void pause() {
        layout.refreshLayout();
    }

    private void startNewPlay(LinkedList<PlayableView> playerViews) {
        Logger.infoFormatted(TAG, "%08x.startNewPlay: playerViews.size = %d", hashCode(), playerViews.size());
        int playCount = 0;
        double exposureRate;
        PlayableView playView;
        // Walks from the last view in sorted order; the loop ends once maxPlayCount views are
        // either playing or able to play.
        for (Iterator<PlayableView> iterator = playerViews.descendingIterator(); iterator.hasNext() && playCount < maxPlayCount; ) {
            playView = iterator.next();
            exposureRate = VisibilityUtils.getVisibleRatio(playView);
            Logger.infoFormatted(TAG, "%08x.startNewPlay: exposureRate = %.4f", hashCode(), exposureRate);
            if (exposureRate < 0.5) {
                break; // 曝光比例不足一半，不再继续
            }
            // 在显示比例小于 1，且播放器数量已达上限时，不开启新的播放
            if (exposureRate != 1.0 && wrappers.size() == maxPlayCount) {
                break;
            }
            // canPlay is not called for a view that already has a wrapper. Example with
            // maxPlayCount 1: a fully visible last view that is already playing counts as 1 and
            // ends the loop, while a last view at 0.4 visibility stops the walk at once.
            if (isPlayingView(playView) || playView.canPlay()) {
                playCount++;
            }
        }
    }

    /**
     * @param playView 当前播放控件
     * @return 是否已有该控件对应的播放器
     */
    public boolean isPlayingView(PlayableView playView) {
        return findWrapperByView(playView) != null;
    }

    private AbstractPlayerHolder findWrapperByView(PlayableView playView) {
        return findWrapper(ItemKeys.keyOf(playView.getData()));
    }

    /**
     * 移除对应控件不在当前列表视图中的播放器 Wrapper
     *
     * @param playerViews 视图的引用
     */
    private void releasePlayerNotOnScreen(List<PlayableView> playerViews) {
        Logger.infoFormatted(TAG, "%08x.releasePlayerNotOnScreen: wrapper count = %d", hashCode(), wrappers.size());
        for (Iterator<AbstractPlayerHolder> iterator = wrappers.iterator(); iterator.hasNext(); ) {
            AbstractPlayerHolder wrapper = iterator.next();
            // A wrapper is released when no host child currently shows its key, since the finder
            // then returns null and the list holds no nulls, or when that child is not among the
            // collected PlayableViews.
            PlayableView playerView = viewFinder.findViewByKey(wrapper.getPageKey());
            if (!playerViews.contains(playerView)) {
                iterator.remove();
                releaseWrapper(wrapper);
            }
        }
        Logger.infoFormatted(TAG, "%08x.releasePlayerNotOnScreen: after releasing, wrapper count = %d", hashCode(), wrappers.size());
    }

    /**
     * 回收所有的播放器 Wrapper，释放相关资源
     */
    public void releaseAll() {
        Logger.infoFormatted(TAG, "%08x.releaseAllPlayerWrappers: wrapper count = %d", hashCode(), wrappers.size());
        // releaseWrapper does not touch the set, so the set is cleared after the loop.
        for (AbstractPlayerHolder wrapper : wrappers) {
            releaseWrapper(wrapper);
        }
        wrappers.clear();
    }

    /**
     * 回收一个播放器 Wrapper
     *
     * @param wrapper Player Wrapper 对象
     */
    public void releaseWrapper(AbstractPlayerHolder wrapper) {
        // Destroys the holder and drops its touch listener but leaves it in wrappers; callers must
        // remove it themselves.
        wrapper.destroy();
        layout.onWrapperRemoved(wrapper);
    }

    /**
     * Returns the live set itself; BasePlayAdapter removes stale entries through its iterator.
     */
    public Collection<AbstractPlayerHolder> getWrappers() {
        return wrappers;
    }

    /**
     * 请求播放视频
     *
     * @param request 视频播放请求
     * @return 是否成功发起视频播放，已有对应播放器时返回 true
     */
    public boolean loadVideo(PlayRequest request) {
        Logger.infoFormatted(TAG, "%08x.loadVideo", hashCode());
        // A wrapper for the same data key already exists, so the request counts as satisfied
        // without reloading.
        if (findWrapper(ItemKeys.keyOf(request.getData())) != null) {
            return true;
        }

        // Eviction happens before the factory call, so the set may shrink even when the factory
        // then returns null.
        trimWrappers();

        AbstractPlayerHolder wrapper = PlayerHolderFactory.create(request.getUiType(), viewFinder, request);
        if (wrapper != null) {
            // Priority 1 reuses an empty slot or one already holding this wrapper's view; if there
            // is none, a new slot is added.
            wrapper.setContainer(layout.obtainSlot(1, wrapper.getView()));
            wrapper.setPageKey(ItemKeys.keyOf(request.getData()));
            addWrapper(wrapper);
            return wrapper.load(request.getPlayer(), false, true);
        }
        return false;
    }

    public void seekView(PlayableView view, long time) {
        AbstractPlayerHolder wrapper = findWrapperByView(view);
        // Only FeedPlayerHolder supports seeking; for any other holder, or no holder, the call
        // does nothing.
        if (wrapper instanceof FeedPlayerHolder) {
            ((FeedPlayerHolder) wrapper).seekTo(time);
        }
    }

    /**
     * 执行对象销毁
     */
    public void destroy() {
        context = null;
        for (AbstractPlayerHolder wrapper : wrappers) {
            releaseWrapper(wrapper);
        }
        wrappers.clear();
        layout.detach();
    }

    private void addWrapper(AbstractPlayerHolder wrapper) {
        wrappers.add(wrapper);
        layout.showWrapper(wrapper);
    }

    /**
     * 当前的播放器 Wrapper 已达到最大数量时，移除排序后的第一个 Wrapper，给即将添加的 Wrapper 腾位置
     */
    private void trimWrappers() {
        // Example: with maxPlayCount 2 and two wrappers, the first holder in holderComparator
        // order is destroyed, so adding the new one keeps the count at 2.
        if (wrappers.size() >= maxPlayCount) {
            List<AbstractPlayerHolder> list = new ArrayList<>(wrappers);
            Collections.sort(list, holderComparator);
            AbstractPlayerHolder head = list.get(0);
            wrappers.remove(head);
            releaseWrapper(head);
        }
    }

    private AbstractPlayerHolder findWrapper(String pageKey) {
        AbstractPlayerHolder result = null;
        for (AbstractPlayerHolder wrapper : wrappers) {
            // TextUtils.equals treats two null keys as equal, so a null key matches a wrapper
            // whose page key is null.
            if (TextUtils.equals(pageKey, wrapper.getPageKey())) {
                result = wrapper;
                break;
            }
        }
        return result;
    }

    public Collection<AbstractPlayerHolder> getAllWrappers() {
        return wrappers;
    }

    /**
     * Runs one traversal when the queue goes idle; returning false removes the handler after that
     * single run.
     */
    private static class IdleTraversalHandler extends WeakIdleHandler<ViewPlayController> {
        public IdleTraversalHandler(ViewPlayController obj) {
            super(obj);
        }

        @Override
        public boolean queueIdle() {
            ViewPlayController controller = getReferent();
            if (controller != null) {
                controller.performTraversal();
            }
            return false;
        }
    }

}
