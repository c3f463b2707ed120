/*
 * Every public entry point ends in the private show or in cancelToast. Resource ids are first
 * turned into text with AppUtils.getStringSafe, and text calls are wrapped in ToastParams. The
 * static fields are the shared state, and they are only read or written inside runnables run by
 * runOnMain, so the main thread alone touches them. A request is dropped when params equal to the
 * current ones were shown under two seconds ago; otherwise the current toast is cancelled and
 * replaced.
 */
package com.tencent.moka.utils.toast;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;

/**
 * Shows one toast at a time from any thread: the work is done on the main looper, a new toast
 * replaces the one showing, and the same toast asked for again while it shows is not repeated.
 */
public class ToastUtils {
    /**
     * Fixed repeat window used whatever duration the params ask for.
     */
    private static final long SHORT_DURATION_MS = 2000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast currentToast;
    /**
     * Params of the toast showing; they are compared by equals to spot repeats.
     */
    private static ToastParams currentParams;
    /**
     * Uptime at which currentToast was shown.
     */
    private static long shownAt;

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showResId(int resId) {
        showToast(resId);
    }

    public static void showText(int resId) {
        showToast(resId);
    }

    public static void showToastById(int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToast(int resId) {
        showToast(AppUtils.getStringSafe(resId));
    }

    public static void showToast(int resId, int gravity) {
        showToast(AppUtils.getStringSafe(resId), gravity);
    }

    public static void showToast(int resId, int gravity, int xOffset, int yOffset) {
        showToast(AppUtils.getStringSafe(resId), gravity, xOffset, yOffset);
    }

    public static void showToast(CharSequence text) {
        show(new ToastParams.ToastParamsBuilder().setText(text).build(), null);
    }

    public static void showToast(CharSequence text, int gravity) {
        show(new ToastParams.ToastParamsBuilder().setText(text).setGravity(gravity).build(), null);
    }

    public static void showToast(CharSequence text, int gravity, int xOffset, int yOffset) {
        show(new ToastParams.ToastParamsBuilder().setText(text).setGravity(gravity)
                .setHorizontalMargin(xOffset).setYOffset(yOffset).build(), null);
    }

    public static void showWithIcon(CharSequence text, Drawable icon, int gravity, int xOffset, int yOffset) {
        // A non-null icon selects the image toast in show.
        ToastParams params = new ToastParams.ToastParamsBuilder().setText(text).setGravity(gravity)
                .setHorizontalMargin(xOffset).setYOffset(yOffset).setTag(icon).build();
        show(params, icon);
    }

    public static void cancel() {
        cancelToast();
    }

    public static void cancelToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Clearing currentParams means the next identical request is shown rather than
                // treated as a repeat.
                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                    currentParams = null;
                }
            }
        });
    }

    private static void show(final ToastParams params, final Drawable icon) {
        // Empty or null text is dropped on the calling thread before anything is posted.
        if (params.getText() == null || params.getText().length() == 0) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Uptime is monotonic, so changes to the wall clock cannot shorten or stretch the
                // repeat window.
                long now = SystemClock.uptimeMillis();
                // Example: equal params shown at 10000 and asked again at 11500 are skipped, since
                // 1500 < 2000; asked again at 12100, they are shown again.
                if (currentToast != null && params.equals(currentParams) && now - shownAt < SHORT_DURATION_MS) {
                    return;
                }
                if (currentToast != null) {
                    // The previous toast is cancelled so only one is visible at a time.
                    currentToast.cancel();
                }
                Toast toast;
                if (icon != null) {
                    ImageTextToast imageToast = new ImageTextToast(MokaApplication.getInstance());
                    imageToast.setImage(icon);
                    toast = imageToast;
                } else {
                    toast = new ShadowTextToast(MokaApplication.getInstance());
                }
                toast.setText(params.getText());
                toast.setDuration(params.getDuration());
                toast.setGravity(params.getGravity(), params.getHorizontalMargin(), params.getYOffset());
                toast.show();
                currentToast = toast;
                currentParams = params;
                shownAt = now;
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, so the state is updated before the call
        // returns; from any other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
