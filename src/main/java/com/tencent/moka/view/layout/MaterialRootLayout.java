/*
 * Resizes the TabHost given to setDispatchView by vertical drags. It moves between a collapsed
 * height, which leaves room for a 16:9 player band below a 64dp top bar, and an expanded height
 * that covers that band. Each registered DispatchView's top margin moves by the same amount as the
 * height. dispatchTouchEvent passes every event to handleMoveEvent first and keeps a consumed move
 * from the children. Each release then animates to the nearer end through hidePlayer or
 * showPlayer, which post EventBus events, call the weakly held listener and notify
 * TouchEventDispatcher. The TabHost, the tab-switching flag and contentReachTop are static, so
 * they are shared by all instances and by the RecyclerView scroll listeners.
 */
package com.tencent.moka.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.tencent.moka.gesture.TouchEventDispatcher;
import com.tencent.moka.player.events.MoveBottomEvent;
import com.tencent.moka.player.events.PlayerAnimationEvent;
import com.tencent.moka.player.events.Point2;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.MaterialPlayerProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MaterialRootLayout extends FrameLayout {

    static final String TAG = MaterialRootLayout.class.getSimpleName();

    /**
     * While this is true, getCurTabIndex returns -1 for every instance.
     */
    private static boolean tabSwitching = false;
    private static TabHost tabHost;
    /**
     * Records whether the current tab's list is at its top. While the player is hidden, a true
     * value lets handleMoveEvent take over vertical moves.
     */
    public static boolean contentReachTop = false;

    public static void setContentReachTop(boolean contentReachTop) {
        MaterialRootLayout.contentReachTop = contentReachTop;
    }

    public void setMaterialRootLayoutListener(MaterialRootLayoutListener materialRootLayoutListener) {
        this.materialRootLayoutListener = new WeakReference<>(materialRootLayoutListener);
    }

    /**
     * The listener is held weakly, so this view does not keep it alive. The pause and resume
     * callbacks are skipped once it has been collected.
     */
    private WeakReference<MaterialRootLayoutListener> materialRootLayoutListener;

    public interface MaterialRootLayoutListener {
        void onPause2();
        void onResume2();
    }


    public MaterialRootLayout(Context context) {
        super(context);
    }

    public MaterialRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    int topInset = 0;

    /**
     * These sizes are computed once, in textual order, when the instance is created, and topInset
     * is 0. For a 1080x1920 px screen, taking 64dp as 192 px: playerHeight = 1080*9/16 = 607
     * (integer division), halfScreenLine = 799, expandedHeight = 1728, collapsedHeight = 1121 and
     * midHeight = 1424.
     */
    int screenHeight = AppUIUtils.getScreenHeight();
    int statusBarHeight = AppUIUtils.getNavigationBarHeight(getContext());
    int topBarHeight = AppUIUtils.dpToPx(64.0F);
    int playerHeight = (AppUIUtils.getScreenWidth() * 9/16);
    int halfScreenLine = topBarHeight + playerHeight;
    int expandedHeight = screenHeight - topBarHeight - topInset;
    int collapsedHeight = expandedHeight - playerHeight - topInset;
    int midHeight = (expandedHeight + collapsedHeight) / 2;

    private List<DispatchView> dispatchViews;
    private MarginLayoutParams dispatchParams;


    /**
     * These are the raw screen coordinates where the current measurement starts. They are moved to
     * the finger whenever a move goes to the children, so offX and offY restart from zero there.
     */
    float downX, downY;
    float offX, offY;
    boolean playerHidden = false;

    /**
     * Becomes true once a move is applied to the TabHost. It is cleared when a move is handed back
     * or when an animation reaches its end.
     */
    public boolean moved = false;
    private boolean slidingDown = false;
    private boolean slidingHorizontal = false;

    boolean playing = false;
    boolean snapToEnd = false;
    boolean animating = false;
    private Context context;
    ViewConfiguration viewConfig;
    float touchSlop;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private MaterialPlayerProgressBar progressBar;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isPlayerHidden() {
        return playerHidden;
    }

    /**
     * Recomputes contentReachTop after each scroll of the list, and a null list is ignored.
     * firstChildIndex is the adapter position that counts as the top, and tag only labels the log
     * lines.
     */
    public static void addReachTopListener(final RecyclerView recyclerView, final int firstChildIndex, final int tabIndex, final String tag) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    checkReachTop(recyclerView, firstChildIndex, tabIndex, tag);
                }
            });
        }
    }

    public static void checkReachTop(RecyclerView recyclerView, int firstChildIndex, int tabIndex, String tag) {
        updateReachTop(recyclerView, firstChildIndex, tabIndex, tag, false);
    }

    /**
     * With keepFalse true, a not-at-top result from the linear branch leaves the previous value in
     * place instead of writing false.
     */
    public static void updateReachTop(RecyclerView recyclerView, int firstChildIndex, int tabIndex, String tag, boolean keepFalse) {
        // A shown list whose tabIndex is not the current tab, including any shown list while tabs
        // switch, stops here so it cannot overwrite the shared flag.
        if (recyclerView.isShown() && getCurTabIndex() != tabIndex) {
            return;
        }
        LinearLayoutManager layoutManager = null;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        }
        if (layoutManager != null) {
            // An empty list also counts as at its top. Testing getChildCount here keeps the next
            // branch from calling getChildAt(0) on an empty list.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == firstChildIndex || recyclerView.getChildCount() == 0) {
                contentReachTop = true;
            } else if (recyclerView.getChildAt(0).getTop() < recyclerView.getTop() - recyclerView.getPaddingTop()){
                if (!keepFalse) {
                    contentReachTop = false;
                }
            } else {
                contentReachTop = true;
            }
            MokaLog.debug(TAG, tag + " LinearLayoutManager onReachTop=" + contentReachTop
                    + " top=" + layoutManager.findFirstCompletelyVisibleItemPosition() + " firstChildIndex=" + firstChildIndex + " ignoreFalse=" + keepFalse);
        }

        // This check runs for every layout manager: a false value becomes true when the list is
        // empty or its first child's top is exactly 0. When the manager is not a
        // LinearLayoutManager, only this check applies, so a flag that is already true stays true.
        if (!contentReachTop) {
            contentReachTop = recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() == 0;
        }
        MokaLog.debug(TAG, tag + " onReachTop=" + contentReachTop);
    }

    /**
     * The shared flag starts equal to playerHidden, so with the player hidden a drag can take over
     * at once, until a later updateReachTop changes the flag.
     */
    public void onTabSwitchStart() {
        contentReachTop = playerHidden;
        tabSwitching = true;
    }

    public void onTabSwitchEnd() {
        tabSwitching = false;
    }

    public static int getCurTabIndex() { return tabSwitching ? -1 : tabHost.getCurrentTab(); }

    public void setContext(Context mContext) {
        this.context = mContext;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Returns true only for a move it applied to the TabHost. Downs, releases, handed-off moves
     * and moves past an end return false. It reads the context, tabHost, progressBar and
     * dispatchViews, so setContext, setDispatchView, setProgressBar and addDispatchView must come
     * before the first touch. Raw screen coordinates are used, and they do not shift while this
     * layout's children move under the finger.
     */
    private boolean handleMoveEvent(final MotionEvent ev) {
        if (viewConfig == null) {
            viewConfig = ViewConfiguration.get(context);
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfig);
        }

        TouchEventDispatcher.onMoveEvent(ev);
        MokaLog.debug(TAG, "MaterialLayoutObserver.onMoveEvent=" + ev);

        int action = ev.getAction();
        float y = ev.getRawY();
        float x = ev.getRawX();

        // The TabHost's own params object is kept and edited in place, and requestLayout applies
        // each new height. A negative height such as MATCH_PARENT is replaced by the measured
        // height, so the arithmetic below works on a real size.
        if (dispatchParams == null) {
            dispatchParams = (MarginLayoutParams) tabHost.getLayoutParams();
            if (dispatchParams.height < 0) {
                dispatchParams.height = tabHost.getHeight();
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                slidingDown = false;
                slidingHorizontal = false;
                TouchEventDispatcher.onDownEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                slidingDown = y - downY > 0;
                // notHidePlayerHalfScreenAllEvent needs the player shown and the finger above
                // halfScreenLine plus two slops. hidePlayerSlidingDown needs the player hidden, a
                // start within the top bar plus one slop, and a downward move. touchEvent marks a
                // move toward the end already reached: down while shown, up while hidden.
                boolean notHidePlayerHalfScreenAllEvent = !playerHidden && y < (halfScreenLine + touchSlop * 2);
                boolean hidePlayerSlidingDown = playerHidden && downY < (topBarHeight + touchSlop) && slidingDown;
                boolean touchEvent = (!playerHidden && slidingDown) || (playerHidden && !slidingDown);
                boolean hidePlayerContentReachedTop = contentReachTop && playerHidden;
                MokaLog.debug(TAG, "halfScreenSlidingDown=" + notHidePlayerHalfScreenAllEvent);
                MokaLog.debug(TAG, "hidePlayerSlidingDown=" + hidePlayerSlidingDown);
                MokaLog.debug(TAG, "topBarEvent=" + touchEvent);
                MokaLog.debug(TAG, "hidePlayerContentReachedTop=" + hidePlayerContentReachedTop);
                offX = x - downX;
                offY = y - downY;



                MokaLog.info(TAG, "isSlidingHorizontal=" + slidingHorizontal +
                        " offX=" + offX +
                        " offY=" + offY +
                        " Math.abs(offX) > Math.abs(offY)=" + (Math.abs(offX) > Math.abs(offY)));

                // A move counts as horizontal when |offX| is above the slop and more than twice
                // |offY|, for example offX 40 and offY 15 with a 24 px slop. A finger within 50dp
                // of the screen bottom has the same effect. Either way, slidingHorizontal stays
                // true until the next ACTION_DOWN, and each later move resets the start point,
                // sends a fresh down and goes to the children.
                if (slidingHorizontal ||
                        ((Math.abs(offX) > touchSlop) &&
                                (Math.abs(offX) > 2*Math.abs(offY))) || y > (screenHeight - AppUIUtils.dpToPx(50.0F))) {
                    moved = false;
                    downX = x;
                    downY = y;
                    slidingHorizontal = true;
                    TouchEventDispatcher.onDownEvent(ev);
                    MokaLog.debug(TAG, "hide=" + playerHidden
                            + " break 1 isSlidingHorizontal="
                            + slidingHorizontal
                            + " ((Math.abs(offX) > mTouchSlop) && (Math.abs(offX) > 2 * Math.abs(offY)))="
                            + ((Math.abs(offX) > touchSlop) && (Math.abs(offX) > 2 * Math.abs(offY)))
                            + " y > mScreenHeight - AppUIUtils.dip2px(50)="
                            + (y > (screenHeight - AppUIUtils.dpToPx(50.0F))));
                    break;
                }

                // The TabHost takes the move when the player is hidden and the list is at its top.
                // It also takes the move when one of the other two tests holds, the move is not
                // toward the reached end, and, with the player shown, the progress bar is not
                // pressed.
                if (hidePlayerContentReachedTop || ((notHidePlayerHalfScreenAllEvent || hidePlayerSlidingDown) && (playerHidden || !progressBar.isPressed()) && !touchEvent)) {
                    if(tabHost != null) {
                        // Height is curHeight - offY. With the player shown, a 300 px upward drag
                        // (offY -300) turns 1121 into 1421.
                        int curHeight = playerHidden ? expandedHeight : collapsedHeight;

                        if (!moved) {
                            MokaLog.debug(TAG, "curHeight=" + curHeight + " hide=" + playerHidden + " mDispatchParams.height=" + dispatchParams.height);
                        }

                        moved = true;

                        // This break, and the next one, leaves the switch, so the method returns
                        // false and the children get the event even though moved is now true.
                        if (curHeight == expandedHeight && offY < 0) {
                            MokaLog.debug(TAG, "已在顶部 hidePlayer=" + playerHidden);
                            break;
                        } else if (curHeight == collapsedHeight && offY > 0) {
                            MokaLog.debug(TAG, "已在底部 hidePlayer=" + playerHidden);
                            break;
                        } else if (curHeight - offY > expandedHeight) {
                            MokaLog.error(TAG, "到达顶部 hidePlayer=" + playerHidden);
                            offY = curHeight - expandedHeight;
                            dispatchParams.height = expandedHeight;
                            resetDispatchMargin(playerHeight);
                            requestLayout();
                        } else if (curHeight - offY < collapsedHeight) {
                            MokaLog.error(TAG, "到达底部 hidePlayer=" + playerHidden);
                            offY = curHeight + (dispatchParams.height - collapsedHeight);
                            dispatchParams.height = collapsedHeight;
                            restoreMargins();
                            requestLayout();
                        } else {
                            dispatchParams.height = (int) (curHeight - offY);
                            MokaLog.debug(TAG, "普通滑动 hidePlayer=" + playerHidden + " mDispatchParams.height=" + dispatchParams.height);
                            // Margins follow the height change relative to the resting margins of
                            // the current state. With the player hidden, a 200 px downward drag
                            // gives height 1528 and margins base + 200 - 607 = base - 407.
                            adjustDispatchMargins(playerHidden ? offY - playerHeight : offY);
                            requestLayout();
                            TouchEventDispatcher.dispatchScroll(ev, offY);
                        }
                        MokaLog.debug(TAG, "ACTION_MOVE DispatchView hidePlayer=" + playerHidden + " w=" + tabHost.getWidth() + " h=" + tabHost.getHeight());
                    }
                    // Returning true keeps a resizing move from the children.
                    return true;
                } else {
                    // The start point moves here and the dispatcher gets a fresh down, so a
                    // takeover later in the same gesture measures its offset from this point.
                    moved = false;
                    downX = x;
                    downY = y;
                    TouchEventDispatcher.onDownEvent(ev);
                    MokaLog.debug(TAG, "hide=" + playerHidden + " break 2 !hidePlayerContentReachedTop="
                            + (!hidePlayerContentReachedTop)
                            + " notHidePlayerHalfScreenAllEvent="
                            + notHidePlayerHalfScreenAllEvent
                            + " hidePlayerSlidingDown="
                            + hidePlayerSlidingDown
                            + " (!hidePlayer && mProgressBar.isPressed()) || topBarEvent)="
                            + ((!playerHidden && progressBar.isPressed()) || touchEvent));
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, the TabHost snaps to the end on its side of midHeight: 1421 is below
                // 1424, so showPlayer brings it back to 1121. A tap with no drag also runs one of
                // the two methods, animating to the end the height already sits at.
                snapToEnd = (playerHidden && dispatchParams.height > midHeight) || (!playerHidden && dispatchParams.height < midHeight);

                if (dispatchParams.height > midHeight) {
                    hidePlayer();
                } else {
                    showPlayer();
                }
                break;
        }

        return false;
    }


    /**
     * Animates the height to expandedHeight over 500 ms, and every margin drops by the same
     * distance from its value at the start. A running showAnimator is cancelled first, so an older
     * animation does not keep writing the same params.
     */
    public void hidePlayer() {
        playerHidden = true;
        animating = true;
        final int startHeight = dispatchParams.height;
        for (DispatchView view : dispatchViews) {
            MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
            view.startTopMargin = params.topMargin;
        }

        MokaLog.debug(TAG, "动画起始位置：mDispatchParams.height=" + dispatchParams.height);

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        showAnimator = ValueAnimator.ofFloat(0, 1.0f);
        showAnimator.setDuration(500);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float)animation.getAnimatedValue();
                dispatchParams.height = (int)(startHeight + (expandedHeight - startHeight) * scale);

                for (DispatchView view : dispatchViews) {
                    MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
                    params.topMargin = (int)(view.startTopMargin - (expandedHeight - startHeight) * scale);
                }

                // The last frame sets exact end values, which removes rounding left by the int
                // casts, and it clears animating and moved.
                if (scale == 1.0f) {
                    resetDispatchMargin(playerHeight);
                    animating = false;
                    dispatchParams.height = expandedHeight;
                    moved = false;
                }
                MaterialRootLayout.this.requestLayout();
            }
        });
        showAnimator.start();

        // This is posted once, right after start, with height minus expandedHeight (-228 from a
        // start of 1500) and the duration.
        EventBus.getDefault().post(new Point2(dispatchParams.height - expandedHeight, 500));

        if (materialRootLayoutListener != null) {
            MaterialRootLayoutListener listener = materialRootLayoutListener.get();
            if (listener != null) {
                listener.onPause2();
            }
        }
        TouchEventDispatcher.dispatchPause();
    }

    /**
     * Mirrors hidePlayer toward collapsedHeight. From 1421, the height falls by 300, and each
     * margin grows by 300, from base - 300 back to base.
     */
    public void showPlayer() {
        playerHidden = false;
        animating = true;
        final int startHeight = dispatchParams.height;
        for (DispatchView view : dispatchViews) {
            MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
            view.startTopMargin = params.topMargin;
        }

        MokaLog.debug(TAG, "动画起始位置：mDispatchParams.height=" + dispatchParams.height);

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        hideAnimator = ValueAnimator.ofFloat(0, 1.0f);
        hideAnimator.setDuration(500);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float)animation.getAnimatedValue();
                dispatchParams.height = (int)(startHeight + (collapsedHeight - startHeight) * scale);

                for (DispatchView view : dispatchViews) {
                    MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
                    params.topMargin = (int)(view.startTopMargin - (collapsedHeight - startHeight) * scale);
                }

                if (scale == 1.0f) {
                    restoreMargins();
                    animating = false;
                    dispatchParams.height = collapsedHeight;
                    moved = false;
                }
                // Unlike hidePlayer, this posts an event on every frame, carrying the remaining
                // distance, the duration and the current scale.
                EventBus.getDefault().post(new PlayerAnimationEvent(dispatchParams.height - collapsedHeight, 500, scale));
                MaterialRootLayout.this.requestLayout();
            }
        });
        hideAnimator.start();
        EventBus.getDefault().post(new MoveBottomEvent(dispatchParams.height - collapsedHeight, 500));

        if (materialRootLayoutListener != null) {
            MaterialRootLayoutListener listener = materialRootLayoutListener.get();
            if (listener != null) {
                listener.onResume2();
            }
        }
        TouchEventDispatcher.dispatchResume();
    }


    private void adjustDispatchMargins(float offset) {
        MokaLog.debug(TAG, "adjustDispatchMarginViews offY=" + offset);
        for (DispatchView view : dispatchViews) {
            MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
            params.topMargin = (int)(view.baseTopMargin + offset);
            view.view.setLayoutParams(params);
        }
    }

    /**
     * Edits each params object in place without setLayoutParams, so callers follow with
     * requestLayout. restoreMargins passes 0, which gives the base margins of the shown state.
     */
    private void resetDispatchMargin(int playerHeight) {
        MokaLog.debug(TAG, "resetMarginView");
        for (DispatchView view : dispatchViews) {
            MarginLayoutParams params = (MarginLayoutParams)view.view.getLayoutParams();
            params.topMargin = view.baseTopMargin - playerHeight;
        }
    }

    private void restoreMargins() {
        resetDispatchMargin(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDispatchView(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    public void setProgressBar(MaterialPlayerProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    /**
     * baseTopMargin is the margin with the player shown, fixed at registration. startTopMargin is
     * overwritten when each animation starts.
     */
    public static class DispatchView {

        public View view;
        public int baseTopMargin;
        public int startTopMargin;

        public DispatchView(View view, int topMargin) {
            this.view = view;
            this.baseTopMargin = topMargin;
        }
    }

    public void addDispatchView(View dispatchView, int topMargin) {
        if (dispatchViews == null) {
            dispatchViews = new ArrayList<>();
        }
        dispatchViews.add(new DispatchView(dispatchView, topMargin));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // handleMoveEvent starts the snap animation and returns false for a release, so
                // the value returned here is the children's result.
                boolean moved = handleMoveEvent(ev);
                // After a drag past the slop, the children get ACTION_CANCEL instead of ACTION_UP,
                // so they do not act on the release.
                if (isDragging()) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
                return moved || dispatchTouchEvent;
            }

            default: {
                boolean moved = handleMoveEvent(ev);
                // A handled move is not passed on to the children
                boolean ret = moved || super.dispatchTouchEvent(ev);
                MokaLog.debug(TAG, "dispatchTouchEvent=" + ret);
                return ret;
            }
        }
    }

    /**
     * Compares the offsets' sizes, so movement in any direction counts: offY -300 with offX 0
     * gives true.
     */
    public boolean isDragging() {
        return moved && (Math.abs(offX) >= touchSlop || Math.abs(offY) >= touchSlop);
    }
}
