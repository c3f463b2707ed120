/*
 * Base dialog fragment for popups. Its content panel starts scrolled out of view and slides in
 * while the host window shrinks; when the host is another popup, that window also moves up.
 * PopupManager or onAttach supplies a PopupHost, whose listener hears animation start, per-frame
 * fractions, and pause and resume. After the enter animation the subclass's child fragment is
 * attached. Dismissal goes through AnimatedDialog, which plays the reverse animation, restores the
 * host's backgrounds and then closes. Dragging the title down scrolls the panel, and keyboard
 * height changes lift it.
 */
package com.tencent.moka.action.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.publish.ui.PublishListener;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.handler.AnimationListener;
import com.tencent.moka.view.common.SizeRes;
import com.tencent.qqlive.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹窗Fragment的基类。
 * {@link PopupManager} 负责显示弹窗并确定其宿主，
 * 宿主的 {@link PopupListener} 接收弹窗动画与显示状态的通知。
 */
public abstract class PopupFragment extends DialogFragment implements View.OnClickListener, PopupListener, PublishListener
{
    /**
     * Shared duration for every animation here, read once from resources when the class loads.
     */
    private static final int animDuration = AppUtils.getResources().getInteger(R.integer.common_animator_time);
    /**
     * Drags shorter than this on both axes on the title count as a tap.
     */
    private static final int touchSlop = ViewConfiguration.get(MokaApplication.getInstance()).getScaledTouchSlop();// 最小手势滑动的距离
    /**
     * On a 1920 px tall screen this is 1280 plus SIZE_11 plus 24 dp in pixels. The same value is
     * the scroll distance used to hide the panel.
     */
    public final int contentHeight = AppUIUtils.getScreenHeight() * 2 / 3 + SizeRes.SIZE_11 + AppUIUtils.dpToPx(24.0F);//内容高度
    /**
     * How far a popup host's window content moves up while this popup is shown; not used when the
     * host is an activity.
     */
    public final int offsetHeight = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h32);
    public final int screenWidth = AppUIUtils.getScreenWidth();
    public final int margin = SizeRes.SIZE_03;//距左右边距
    /**
     * Scale that shrinks the host content so a margin shows on each side; for example, width 1080
     * and margin 30 give 1020 / 1080 ≈ 0.944.
     */
    public final float scaleRatio = ((float) (screenWidth - margin * 2)) / screenWidth;
    /**
     * The panel that the scroll and translation animations move; null until onCreateView.
     */
    protected View contentView;
    /**
     * Set by PopupManager.show and set again in onAttach, which recomputes it from the attaching
     * activity.
     */
    private PopupHost host;
    /**
     * Background of the host's content view before blackening, possibly null.
     */
    private Drawable savedBackground;
    /**
     * Background of the host window's decor view before blackening.
     */
    private Drawable savedDecorBackground;
    /**
     * Makes restoreBackground act only after blackenBackground ran, and only once.
     */
    private boolean backgroundBlackened;
    private View rootView;
    private String title;
    /**
     * Child fragment created by the subclass; null until attachSubFragment runs, and onPopupPaused
     * and onPopupResumed use it.
     */
    private Fragment subFragment;

    /**
     * Called by PopupManager before show; onAttach later overwrites this with a host recomputed
     * for the activity.
     */
    public void setHost(PopupHost host)
    {
        this.host = host;
    }

    /**
     * 创建包含标题的参数Bundle
     *
     * @param title 标题
     * @return Bundle
     */
    protected static Bundle createArguments(String title)
    {
        // Capacity 1 because only the title is stored; onCreate reads it back under the same key.
        Bundle args = new Bundle(1);
        args.putString("key_title", title);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 解析参数
        if (null != getArguments())
        {
            // The title stays null when no arguments were supplied, which leaves the title view
            // empty.
            title = getArguments().getString("key_title");
        }
    }

    /**
     * Called from attachSubFragment each time it runs; the annotation requires a non-null result
     * because the child is committed and given a visibility hint right away.
     */
    @NonNull
    protected abstract Fragment createSubFragment();

    // 这里创建的View将显示在由onCreateDialog创建的Dialog上
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layout_fragment_popup, container, false);

        contentView = rootView.findViewById(R.id.popup_fragment_content_layout);
        // The panel height is forced to contentHeight, so the hiding scroll distance equals the
        // panel's own height.
        contentView.getLayoutParams().height = contentHeight;

        TextView titleView = contentView.findViewById(R.id.popup_fragment_title);
        titleView.setText(title);
        // Touches on the title drive dragging and tap-to-dismiss.
        titleView.setOnTouchListener(new DragTouchListener());

        // A fresh show plays the entry sequence. A recreated fragment skips the animation, tells
        // the host it is paused and attaches the child at once.
        if (savedInstanceState == null)
        {
            //初始时将内容滚出可见区域
            contentView.scrollTo(0, -contentHeight);
            onRefresh();
        }
        else
        {
            if (host != null && host.listener != null)
            {
                host.listener.onPopupPaused();
            }
            attachSubFragment();
        }

        return rootView;
    }

    /**
     * Entry sequence: blacken the host, slide in, then on animation end tell the host it is paused
     * and attach the child fragment.
     */
    private void onRefresh()
    {
        // 延迟20毫秒后播放进入动画
        MokaUncaughtHandler.postOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                blackenBackground();
                playEnterAnimation(new AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        if (host != null && host.listener != null)
                        {
                            // Type 0 marks the entry; the exit uses 1.
                            host.listener.onPopupAnimationStart(0);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        MokaLog.logFormat("PopupFragment", "onEnterAnimationEnd: %s", PopupFragment.this.getClass().getSimpleName());
                        if (host != null && host.listener != null)
                        {
                            host.listener.onPopupPaused();
                        }
                        // The child fragment and the root click listener appear only once the
                        // panel has finished sliding in.
                        attachSubFragment();
                    }
                });
            }
        }, 20);
    }

    /**
     * 将窗口背景设为黑色，屏幕内容没有背景时设为白色
     */
    private void blackenBackground()
    {
        // Only an activity host (type 0) is blackened; a popup host keeps its own background.
        if (host != null && host.hostType == 0)
        {
            View windowContent = host.getWindow().getDecorView();
            savedDecorBackground = windowContent.getBackground();
            // Black on the decor shows in the margins left once the content is scaled down by
            // scaleRatio.
            windowContent.setBackground(new ColorDrawable(Color.BLACK));
            backgroundBlackened = true;

            View screenContent = windowContent.findViewById(android.R.id.content);
            savedBackground = screenContent.getBackground();
            // Content with no background of its own would let the black decor show through, so it
            // gets a white fill.
            if (savedBackground == null)
            {
                screenContent.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
        {
            // Recomputes the host from the attaching activity's fragment list; a recreated
            // fragment gets its host only here, because PopupManager.show is not called again.
            host = PopupManager.createHost((FragmentActivity) context, this);
        }
    }

    /**
     * 恢复窗口背景和屏幕背景
     */
    private void restoreBackground()
    {
        // The flag makes this do nothing unless blackenBackground ran; clearing the flag below
        // makes a second call do nothing.
        if (backgroundBlackened && host != null && host.hostType == 0)
        {
            View windowContent = host.getWindow().getDecorView();
            // The decor gets back the background it had before blackenBackground().
            windowContent.setBackground(savedDecorBackground);

            View screenContent = windowContent.findViewById(android.R.id.content);
            // May set null back, which removes the white fill added when there was no background.
            screenContent.setBackground(savedBackground);
            backgroundBlackened = false;
        }
    }

    private void attachSubFragment()
    {
        if (rootView != null)
        {
            // From now on, clicks on the root view reach onClick, which dismisses when the view id
            // is popup_fragment_root.
            rootView.setOnClickListener(this);
        }

        subFragment = createSubFragment();
        if (subFragment instanceof PublishDialogListener)
        {
            ((PublishDialogListener) subFragment).onPublish(this);
        }

        // replace rather than add, so attaching again leaves one child in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.popup_fragment_sub_fragment_container, subFragment)
                .commit();

        // Marks the child visible; onPopupPaused and onPopupResumed toggle this hint as a popup
        // stacked on this one opens and closes.
        subFragment.setUserVisibleHint(true);
    }

    /**
     * AnimatedDialog plays the exit animation only when the dialog is showing and the fragment is
     * resumed; otherwise it closes at once.
     */
    @Override
    public void dismiss()
    {
        // 交由Dialog播放退出动画后再关闭
        this.getDialog().dismiss();
    }

    public void dismissImmediately()
    {
        // The cast holds because onCreateDialog only creates AnimatedDialog; getDialog is null
        // before the dialog exists.
        AnimatedDialog dialog = (AnimatedDialog) this.getDialog();
        if (dialog != null)
        {
            // Closes without animation, so restoreBackground and the host's onPopupResumed are not
            // called on this path.
            dialog.dismissNow();
        }
    }

    /**
     * @param listener 动画结束的回调
     */
    private void playEnterAnimation(Animator.AnimatorListener listener)
    {
        // Type 1 means the host is another popup; only then does the host window also move up.
        boolean hasSettled = (host.hostType == 1);
        List<ValueAnimator.AnimatorUpdateListener> tweens = new ArrayList<>();
        // Scrolls from the hidden offset of -contentHeight to 0, bringing the panel into view.
        tweens.add(new ScrollTween(getContentView(), 0.0F));
        // 1. 窗口动画
        View windowContent = getWindowContent();
        if (windowContent != null)
        {
            // 窗口缩小，宿主为弹窗时同时向上偏移
            tweens.add(new ScaleTween(windowContent, scaleRatio));
            if (hasSettled)
            {
                // Shifts the host popup's window content up by offsetHeight.
                tweens.add(new TranslationTween(windowContent, -offsetHeight));
            }
        }

        // 2. 通知宿主动画进度
        if (host.listener != null)
        {
            tweens.add(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // Forwards each frame's fraction, from 0 to 1, so the host can animate in
                    // step; 0 tags the entry.
                    host.listener.onPopupAnimating(0, animation.getAnimatedFraction());
                }
            });
        }

        runAnimators(tweens, listener);
    }

    private void playExitAnimation(Animator.AnimatorListener listener)
    {
        boolean hasSettled = (host.hostType == 1);
        List<ValueAnimator.AnimatorUpdateListener> tweens = new ArrayList<>();

        // 1.内容向下
        tweens.add(new ScrollTween(getContentView(), -contentHeight));

        // 2.窗口动画
        View windowContent = getWindowContent();
        if (windowContent != null)
        {
            // 窗口恢复原大小及位置
            tweens.add(new ScaleTween(windowContent, 1.0F));
            if (hasSettled)
            {
                // Translation back to 0 undoes the -offsetHeight shift from the entry.
                tweens.add(new TranslationTween(windowContent, 0));
            }
        }

        if (host.listener != null)
        {
            tweens.add(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // Type 1 tags the exit.
                    host.listener.onPopupAnimating(1, animation.getAnimatedFraction());
                }
            });
        }

        runAnimators(tweens, listener);
    }

    /**
     * Drives every tween from one 0-to-1 animator, so all of them move with the same duration and
     * easing; each tween read its start value when it was constructed.
     */
    private void runAnimators(List<ValueAnimator.AnimatorUpdateListener> tweens, Animator.AnimatorListener listener)
    {
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(animDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        ListUtils.forEach(tweens, new ListUtils.ItemCallback<ValueAnimator.AnimatorUpdateListener>()
        {
            @Override
            public void onItem(ValueAnimator.AnimatorUpdateListener item)
            {
                // Each tween maps the shared fraction onto its own start-to-end range.
                animator.addUpdateListener(item);
            }
        });
        if (listener != null)
        {
            // Optional; the drag snap-back passes null.
            animator.addListener(listener);
        }

        animator.start();
    }

    private View getWindowContent()
    {
        Window window = host.getWindow();
        // Null when a popup host has no dialog or window yet; then only the panel and the listener
        // are animated.
        return window == null ? null : window.getDecorView().findViewById(android.R.id.content);
    }

    private View getContentView()
    {
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The dialog is an AnimatedDialog so that dismiss can be intercepted for the exit
        // animation.
        Dialog dialog = new AnimatedDialog(getActivity(), R.style.PopupDialogStyle);
        Window window = dialog.getWindow();
        if (window != null)
        {
            // A full-screen window lets the root view cover the screen, so taps outside the panel
            // reach it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.PopupDialogAnimation);
        }
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the root view gets this listener, in attachSubFragment.
            case R.id.popup_fragment_root:
                dismiss();
                break;
        }
    }

    /**
     * As a host listener, this fragment ignores animation start and progress from a popup shown on
     * top of it; only pause and resume change anything.
     */
    @Override
    public void onPopupAnimationStart(int type)
    { }

    @Override
    public void onPopupAnimating(int type, float value)
    { }

    /**
     * Hides the child from user visibility while a popup stacked on this one is open;
     * onPopupResumed restores it after that popup's exit animation.
     */
    @Override
    public void onPopupPaused()
    {
        subFragment.setUserVisibleHint(false);
    }

    @Override
    public void onPopupResumed()
    {
        subFragment.setUserVisibleHint(true);
    }

    /**
     * 软键盘弹出时将内容向上移动
     *
     * @param height 软键盘的高度
     */
    @Override
    public void onKeyboardHeightChanged(int height)
    {
        slideContentUp(height);
    }

    /**
     * 将内容恢复至原始位置
     */
    @Override
    public void onDismiss2()
    {
        slideContentDown();
    }

    /**
     * 将contentView向上滑动至软键盘上沿
     *
     * @param height 软键盘的高度
     */
    private void slideContentUp(int height)
    {
        // Uses the layout top, which translationY does not change, so repeated calls compute from
        // the same origin.
        int top = contentView.getTop();
        // 最多移动到距顶部 SIZE_11 处
        int scrollDistance = Math.min(height, top - SizeRes.SIZE_11);

        MokaLog.logFormat("ScrollAnim", "PopupFragment.pullUpContent: contentTop = %d, scrollDistance = %d", top, scrollDistance);
        // Example: top 800, SIZE_11 40 and keyboard 1000 give min(1000, 760) = 760, so the panel
        // stops 40 px from the top; a 300 px keyboard moves it 300.
        ObjectAnimator.ofFloat(contentView, "translationY", -scrollDistance)
                .setDuration(animDuration)
                .start();
    }

    /**
     * 将contentView恢复至原始位置
     */
    private void slideContentDown()
    {
        // Animates back to 0 from whatever lift is current.
        ObjectAnimator.ofFloat(contentView, "translationY", 0)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Title gestures: down records the start point, move drags the panel by scrolling, and up or
     * cancel decides between dismissing and snapping back.
     */
    private class DragTouchListener implements View.OnTouchListener
    {
        private float startX;
        private float startY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    startY = event.getRawY();
                    // Returning true on down claims the gesture, so the later move and up events
                    // reach this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float deltaX = event.getRawX() - startX;
                    float deltaY = event.getRawY() - startY;
                    // A tap is movement below touchSlop on both axes.
                    boolean justClick = (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop);
                    // Example: a contentHeight of 1300 gives a threshold of 650 px of downward
                    // drag, so a 600 px drag snaps back.
                    if (justClick || deltaY >= contentHeight / 2)
                    {
                        // 1. 点击Title时直接关闭；
                        // 2. 下滑超过内容高度一半时关闭。
                        dismiss();
                    }
                    else
                    {
                        // 滑动但未超过一半，返回原位置
                        runAnimators(Collections.<ValueAnimator.AnimatorUpdateListener>singletonList(new ScrollTween(getContentView(), 0.0f)), null);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaY = event.getRawY() - startY;
                    // Only downward drags move the panel; moving up leaves it where it is.
                    if (deltaY > 0)
                    {
                        // A negative scroll shifts the content down by the drag distance, the same
                        // direction used to hide it.
                        contentView.scrollTo(0, (int) -deltaY);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Dialog whose dismiss plays the exit animation first; dismissNow is the unanimated path, used
     * by dismissImmediately and by its own fallback.
     */
    private class AnimatedDialog extends Dialog
    {
        AnimatedDialog(@NonNull Context context, int themeResId)
        {
            super(context, themeResId);
        }

        public void dismissNow()
        {
            super.dismiss();
        }

        @Override
        public void dismiss()
        {
            // Animating needs a showing dialog and a resumed fragment; otherwise the dialog closes
            // at once.
            if (isShowing() && isResumed())
            {
                if (subFragment != null)
                {
                    // The child is hidden from user visibility before the exit animation starts.
                    subFragment.setUserVisibleHint(false);
                }
                playExitAnimation(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        if (host.listener != null)
                        {
                            host.listener.onPopupAnimationStart(1);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        MokaLog.logFormat("PopupFragment", "onExitAnimationEnd: %s", PopupFragment.this.getClass().getSimpleName());

                        // Backgrounds are restored before the real dismiss and before the host is
                        // told to resume.
                        restoreBackground();
                        // Calls Dialog.dismiss directly; calling this.dismiss here would start the
                        // exit animation again.
                        AnimatedDialog.super.dismiss();

                        if (host.listener != null)
                        {
                            // Lets the host popup or activity leave its paused state.
                            host.listener.onPopupResumed();
                        }
                    }
                });
            }
            else
            {
                dismissNow();
            }
        }
    }
}
