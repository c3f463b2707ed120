/*
 * Shows a tappable line of text in a popup over an activity's decor view and makes sure it closes
 * by one of three paths: the delayed close runnable, a tap on the text, or the decor view leaving
 * its window. The close runnable, the detach listener and the dismiss listener all hang on the
 * same root view, so each path removes the others' hooks from it. The timed and tapped paths go
 * through dismiss, which plays the exit animator first when there is one.
 */
package com.tencent.moka.utils.toast.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.moka.utils.ui.DrawableUtils;
import com.tencent.moka.utils.ui.PopupAnimations;

/**
 * A clickable toast: a line of text in a popup window over the activity that fades in, closes
 * itself after three seconds and, when tapped, calls the listener and closes.
 */
public class PopupUtils {
    /**
     * Time the popup stays up before the posted close runs, in milliseconds.
     */
    private static final long SHOW_MILLIS = 3000;

    public static void show(Activity activity, CharSequence title, int gravity, final PopupConfig.ClickListener listener) {
        // A finishing activity's window is about to go, so no popup is shown for it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        TextView textView = new TextView(activity);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        int padding = DrawableUtils.dpToPx(12);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        // One config is shared by the background, the enter animator and every dismiss call, so
        // all of them act on the same text view.
        final PopupConfig config = new PopupConfig(textView, 1);
        textView.setBackground(DrawableUtils.createBackground(config, 0xCC000000));

        final PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                dismiss(window, config);
            }
        };
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the timed close so that a tap does not trigger a second dismiss later.
                root.removeCallbacks(close);
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss(window, config);
            }
        });
        final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Closes directly, without the exit animation, because the view the popup is shown
                // over is already gone.
                root.removeOnAttachStateChangeListener(this);
                root.removeCallbacks(close);
                window.dismiss();
            }
        };
        root.addOnAttachStateChangeListener(detachListener);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whatever caused it, so the root keeps no listener or
                // pending close that still points at this window.
                root.removeOnAttachStateChangeListener(detachListener);
                root.removeCallbacks(close);
            }
        });
        window.showAtLocation(root, gravity, 0, 0);
        Animator enter = PopupAnimations.createEnterAnimator(config);
        if (enter != null) {
            enter.start();
        }
        // Posted only after the window is shown, so the three seconds count from when the popup is
        // on screen.
        root.postDelayed(close, SHOW_MILLIS);
    }

    private static void dismiss(final PopupWindow window, PopupConfig config) {
        // Returns without animating once the window is already dismissed, for example after the
        // root was detached.
        if (!window.isShowing()) {
            return;
        }
        Animator exit = PopupAnimations.createExitAnimator(config);
        // With no exit animator the window closes at once; otherwise it closes when the animator
        // ends.
        if (exit == null) {
            window.dismiss();
            return;
        }
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                window.dismiss();
            }
        });
        exit.start();
    }
}
