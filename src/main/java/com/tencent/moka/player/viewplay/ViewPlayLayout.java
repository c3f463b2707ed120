/*
 * Keeps a layer of player views aligned with their list items. It puts a FrameLayout container
 * just above the host list inside the host's FrameLayout parent, and gives each wrapper a child
 * slot in it. On each scroll, global layout or explicit refresh, it sizes every player to its
 * item's reference view and scrolls the slot so the player sits over that item. It keeps a
 * snapshot of the host's children, rebuilt only when rebuilds are pending or the child count,
 * first or last child changes. Through reflection, it dispatches attach events to children that
 * are not yet attached.
 */
package com.tencent.moka.player.viewplay;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.attachable.AttachablePlayer;
import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.layout.ItemListenerRegistry;
import com.tencent.moka.player.layout.ViewGroupAccessor;
import com.tencent.moka.player.layout.ViewGroupWrapper;
import com.tencent.moka.player.util.ScrollListenerRegistry;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.callback.TouchCallbacks;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.ReflectUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 对 {@link ViewGroupAccessor} 中管理的视图实现内容布局
 */
public class ViewPlayLayout {

    /**
     * The listener instances are kept so that unregisterListeners can remove exactly what
     * registerListeners added.
     */
    private View.OnLayoutChangeListener layoutListener;
    private ScrollListenerRegistry.OnScrollListener scrollListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Scratch rect holding the reference view's bounds in host coordinates, minus its padding, for
     * the wrapper being laid out.
     */
    private Rect visibleRect = new Rect();
    private ViewGroupAccessor host;
    private final PlayerViewFinder viewFinder;
    /**
     * 播放器层的根容器，其中的子容器承载各个 Wrapper 的播放器视图
     */
    private ViewGroup container;
    /**
     * Host children captured by the last rebuild in updateChildViews; a player is laid out only
     * when its item view is in this list.
     */
    private List<View> attachedViews = new LinkedList<>();
    private final Rect containerRect = new Rect();
    private final Rect tempRect = new Rect();

    /**
     * Together with lastFirstView and lastLastView, detects whether the host's children changed
     * since the last snapshot.
     */
    private int childCount;
    private View lastFirstView;
    private View lastLastView;
    /**
     * Number of forced snapshot rebuilds still owed; each rebuild consumes one.
     */
    private int pendingCount = 0;

    private Object attachInfo;
    /**
     * The shorter screen side; player width is capped at this value.
     */
    private final int maxWidth;
    private WrapperSupplier wrapperSupplier;

    ViewPlayLayout(ViewGroupAccessor host, WrapperSupplier supplier) {
        this.host = host;
        this.viewFinder = new PlayerViewFinder(host);
        ensureContainer();
        this.maxWidth = Math.min(AppUIUtils.getScreenWidth(), AppUIUtils.getScreenHeight());
        this.wrapperSupplier = supplier;
    }

    private void ensureContainer() {
        if (this.container == null) {
            ViewGroup wrapView = host.getParentView();
            // Precondition: the host's parent must be a FrameLayout, otherwise construction
            // throws.
            if (!(wrapView instanceof FrameLayout)) {
                throw new IllegalArgumentException("player container parent view must be a FrameLayout!");
            }
            ViewGroup parent = wrapView;
            // An existing container with this id is reused rather than duplicated.
            container = (ViewGroup) parent.findViewById(R.id.fragment_player_container);
            if (container == null) {
                // 容器放在列表视图之上
                container = new FrameLayout(MokaApplication.getInstance());
                container.setId(R.id.fragment_player_container);
                int containerIndex = host.getIndex();
                if (containerIndex != -1) {
                    // Inserting right after the host puts the container above the list in drawing
                    // order; if the host reports no index, the new container is never added to the
                    // parent.
                    parent.addView(container, containerIndex + 1);
                }
            }
            unregisterListeners();
            registerListeners();
        }
    }

    private void registerListeners() {
        host.addLayoutChangeListener(layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Copies the host bounds onto the container only when they changed, so the
                // container keeps covering the list.
                if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    container.layout(left, top, right, bottom);
                    containerRect.set(0, 0, right - left, bottom - top);
                }
            }
        });
        host.addScrollListener(scrollListener = new ScrollListenerRegistry.OnScrollListener() {
            @Override
            public void onScrolled(View view, int dx, int dy, int dscrollX, int dscrollY) {
                refreshLayout();
            }
        });
        host.addGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLayout();
            }
        });
    }

    private void unregisterListeners() {
        host.removeScrollListener(scrollListener);
        host.removeLayoutChangeListener(layoutListener);
        host.removeGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 显示 Wrapper 所在的子容器并刷新布局
     */
    void showWrapper(AbstractPlayerHolder wrapper) {
        if (wrapper == null) {
            return;
        }
        int containerCount = container.getChildCount();
        // Only a wrapper whose container is already a child of the layer is shown; otherwise
        // nothing happens.
        for (int index = containerCount - 1; index >= 0; index--) {
            View child = container.getChildAt(index);
            if (child == wrapper.getContainer()) {
                // The touch-up listener is added only when both the wrapper and the host support
                // it, mirroring onWrapperRemoved.
                if (wrapper instanceof TouchCallbacks.OnUpEventListener) {
                    if (host instanceof ItemListenerRegistry) {
                        ((ItemListenerRegistry) host).addItemListener((TouchCallbacks.OnUpEventListener) wrapper);
                    }
                }
                child.setVisibility(View.VISIBLE);
                updateChildViews();
                layoutAll();
                break;
            }
        }
    }

    private void layoutWrapper(AbstractPlayerHolder wrapper) {
        PlayableView playView = viewFinder.findViewByKey(wrapper.getPageKey());
        ViewGroup wrapperContainer = wrapper.getContainer();
        View refView;
        boolean layoutValid = false;

        // 检测引用控件是否仍在列表中
        if (playView != null) {
            // An item view that is still a host child but is missing from the snapshot gets no
            // layout in this pass.
            if (!attachedViews.contains(playView)) {
                // 引用控件不在当前列表中，不进行布局
                layoutValid = false;
            } else {
                refView = playView.getPlayerReferenceView();
                if (refView != null) {
                    // Requires host to be a ViewGroupWrapper; the player is placed only if
                    // computeRectInGroup reports success.
                    layoutValid = PlayerUtils.computeRectInGroup(((ViewGroupWrapper) host).getView(), refView, visibleRect);

                    applyPadding(visibleRect, refView);
                    tempRect.set(visibleRect);
                }
            }
        }

        if (!layoutValid) {
            // The -1 rect marks an invalid layout; the branch below then hides the player and
            // resets the slot's scroll.
            tempRect.set(-1, -1, -1, -1);
            visibleRect.set(tempRect);
        }

        containerRect.set(0, 0, host.getWidth(), host.getHeight());

        // 执行客户层的显示布局
        AttachablePlayer attPlayer = wrapper.getPlayer();
        View playerView = null;
        if (attPlayer != null) {
            playerView = attPlayer.getView();
        }

        if (playerView == null || !layoutValid) {
            if (playerView != null && playerView.getVisibility() != View.GONE) {
                playerView.setVisibility(View.GONE);
            }
            if (wrapperContainer != null) {
                wrapperContainer.scrollTo(0, 0);
            }
            return;
        }

        // Example: when the shorter screen side is 1080 and the reference rect is 1200 pixels
        // wide, the player gets width 1080 and the rect's full height.
        int visibleRectWidth = Math.min(visibleRect.width(), maxWidth);
        int visibleRectHeight = visibleRect.height();

        if (playerView.getVisibility() != View.VISIBLE) {
            playerView.setVisibility(View.VISIBLE);
        }

        attachViewToGroup(wrapperContainer, playerView, visibleRectWidth, visibleRectHeight);
        // A negative scroll moves the slot's content, so with visibleRect left 0 and top 300 the
        // player appears 300 pixels down, over its item.
        wrapperContainer.scrollTo(-visibleRect.left, -visibleRect.top);
    }

    private void applyPadding(Rect visibleRect, View refView) {
        visibleRect.top += refView.getPaddingTop();
        visibleRect.left += refView.getPaddingLeft();
        visibleRect.right -= refView.getPaddingRight();
        visibleRect.bottom -= refView.getPaddingBottom();
    }

    private void attachViewToGroup(ViewGroup wrapperContainer, View playerView, int visibleRectWidth, int visibleRectHeight) {
        // 加入 Container，或更新其在 Container 中的尺寸
        if (playerView.getParent() != wrapperContainer) {
            // A player view under another parent is detached first, since a view can have only one
            // parent.
            if (playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            wrapperContainer.addView(playerView, visibleRectWidth, visibleRectHeight);
        } else {
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            // Layout is requested only when the size actually changed, which avoids a layout pass
            // on every scroll.
            if (layoutParams.width != visibleRectWidth || layoutParams.height != visibleRectHeight) {
                layoutParams.width = visibleRectWidth;
                layoutParams.height = visibleRectHeight;
                playerView.requestLayout();
            }
        }
    }

    void onWrapperRemoved(AbstractPlayerHolder wrapper) {
        if (host instanceof ItemListenerRegistry && wrapper instanceof TouchCallbacks.OnUpEventListener) {
            ((ItemListenerRegistry) host).removeItemListener((TouchCallbacks.OnUpEventListener) wrapper);
        }
    }

    /**
     * 获取用于放置播放器视图的子容器，priority 为 0 时总是新建
     */
    ViewGroup obtainSlot(int priority, View refView) {
        if (priority == 0) {
            ViewGroup container = new FrameLayout(MokaApplication.getInstance());
            this.container.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setClipChildren(false);
            return container;
        } else {
            // Searched from the top-most slot down; every slot is cast to ViewGroup.
            for (int index = this.container.getChildCount() - 1; index >= 0; index--) {
                View child = this.container.getChildAt(index);
                if (((ViewGroup) child).getChildCount() == 0 || ((ViewGroup) child).indexOfChild(refView) != -1) {
                    return (ViewGroup) child;
                }
            }
            return obtainSlot(0, refView);
        }
    }

    void refreshLayout() {
        // With wrappers present, the snapshot is updated and every player placed. The trailing
        // updateChildViews then returns early unless rebuilds are still pending; with pendingCount
        // 2, for example, both calls rebuild.
        if (!wrapperSupplier.getWrappers().isEmpty()) {
            updateChildViews();
            layoutAll();
        }
        updateChildViews();
    }

    private void layoutAll() {
        for (AbstractPlayerHolder wrapper : wrapperSupplier.getWrappers()) {
            layoutWrapper(wrapper);
        }
    }

    private void updateChildViews() {
        int childCount = host.getChildCount();
        View firstChild = host.getChildAt(0);
        View lastChild = host.getChildAt(childCount - 1);
        // Example: with pendingCount 0 and 5 children whose first and last views match the last
        // snapshot, nothing is rebuilt.
        if (pendingCount <= 0 && this.childCount == childCount && firstChild == lastFirstView && lastChild == lastLastView) {
            return;
        }
        if (pendingCount > 0) {
            pendingCount--;
        }
        lastFirstView = firstChild;
        lastLastView = lastChild;
        this.childCount = childCount;
        attachedViews.clear();
        host.forEachChild(new AppUtils.Callback<View>() {
            @Override
            public void onCallback(View v) {
                attachedViews.add(v);
                dispatchAttach(v);
            }
        });
    }

    void incrementPending() {
        pendingCount++;
    }

    private void dispatchAttach(View v) {
        // Attach info is copied once, from the first child found attached; until then, detached
        // children cannot be handled.
        if (attachInfo == null && isViewAttached(v)) {
            attachInfo = ReflectUtils.getField(View.class, "mAttachInfo", v);
        }
        if (attachInfo == null || isViewAttached(v)) {
            return;
        }
        ViewGroup view = ((ViewGroupWrapper) host).getView();
        ReflectUtils.invokeMethod(View.class, "dispatchAttachedToWindow", v,
                // 第一个参数是 AttachInfo 类型，从 sdk 中找不到这个类的定义，所以使用 attachInfo.getClass()
                new Class[]{attachInfo.getClass(), Integer.TYPE},
                new Object[]{attachInfo, Math.max(v.getVisibility(), view.getVisibility())});
    }

    private boolean isViewAttached(View view) {
        // Uses isAttachedToWindow when AppContext reports it available, otherwise checks the
        // private mAttachInfo field by reflection.
        return AppContext.isAttachedToWindowAvailable() ? view.isAttachedToWindow() :
                (ReflectUtils.getField(View.class, "mAttachInfo", view) != null);
    }

    public interface WrapperSupplier {
        Collection<AbstractPlayerHolder> getWrappers();
    }

    public void detach() {
        // Stops all host callbacks; the container and player views stay in the parent.
        unregisterListeners();
    }

}
