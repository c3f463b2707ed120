/*
 * Shows a custom bottom toast with title, subtitle and count lines. show packs its arguments into
 * a ToastInfo through the builder, then posts the work to a Handler on the main looper, so the
 * toast is created and shown on the main thread from whichever thread calls show. displayToast
 * builds a new GiftTaskToast for each request, binds the info to it, stores both in static fields
 * and shows it. An exception thrown by show is logged and reported as an event rather than passed
 * to the caller.
 */
package com.tencent.moka.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.StackTraceUtils;

public class CommonToast {
    /**
     * Bound to the main looper when the class loads, so every posted display runs on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only written, never read, in this class. It holds whichever toast was created last.
     */
    private static Toast currentToast;
    private static ToastInfo currentInfo;

    public static void show(CharSequence title, CharSequence subtitle, CharSequence count, int duration) {
        // currentInfo is written here on the caller's thread and written again on the main thread
        // in displayToast. Neither write is synchronized.
        currentInfo = buildInfo(title, subtitle, count, duration);
        enqueue(currentInfo);
    }

    private static ToastInfo buildInfo(CharSequence title, CharSequence subtitle, CharSequence count, int duration) {
        return new ToastInfo.ToastInfoBuilder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setCount(count)
                .setDuration(duration).build();
    }

    private static void enqueue(ToastInfo info) {
        // The runnable captures info, so each post shows its own request even if show is called
        // again before it runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                displayToast(info);
            }
        });

    }

    private static void displayToast(ToastInfo info) {
        currentInfo = info;
        currentToast = createToast(info);
        // A failure in show is recorded twice: as a warning with the full stack trace and as a
        // "toastException" event carrying the same trace.
        try {
            currentToast.show();
        } catch (Exception e) {
            MokaLog.warning("CommonToast", "showNewToast error, exception = " + StackTraceUtils.getStackTraceString(e));
            EventReporter.trackEventWithParams("toastException", "exception", StackTraceUtils.getStackTraceString(e));
        }
    }

    private static Toast createToast(ToastInfo info) {
        Toast toast;
        // Built on the application context, so the toast is not tied to any activity's lifetime.
        toast = new GiftTaskToast(MokaApplication.getInstance());
        ((GiftTaskToast) toast).bind(info);
        toast.setDuration(info.duration);
        return toast;
    }

    /**
     * Fields are package-private so that GiftTaskToast.bind reads them directly.
     */
    public static class ToastInfo {
        CharSequence title;
        CharSequence subtitle;
        CharSequence count;

        int duration;

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
        }

        public void setCount(CharSequence count) {
            this.count = count;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public static class ToastInfoBuilder {
            /**
             * The builder wraps a single instance. build returns that same object each time, so
             * setters called after build still change it.
             */
            private ToastInfo info = new ToastInfo();

            public ToastInfo build(){
                return info;
            }

            public ToastInfoBuilder setTitle(CharSequence title) {
                info.setTitle(title);
                return this;
            }

            public ToastInfoBuilder setSubtitle(CharSequence subTitle) {
                info.setSubtitle(subTitle);
                return this;
            }

            public ToastInfoBuilder setCount(CharSequence count) {
                info.setCount(count);
                return this;
            }

            public ToastInfoBuilder setDuration(int duration) {
                info.setDuration(duration);
                return this;
            }
        }
    }

    public static class GiftTaskToast extends Toast {
        TextView titleView;
        TextView subtitleView;
        TextView countView;
        View bgView;

        public GiftTaskToast(Context context) {
            super(context);

            // Inflated with a null root, so the XML root's own layout params are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast_gift_task, null);
            titleView = layout.findViewById(R.id.title);
            subtitleView = layout.findViewById(R.id.subtitle);
            countView = layout.findViewById(R.id.count);
            bgView = layout.findViewById(R.id.bg);

            int screenWidth = AppUIUtils.getScreenWidth();
            // The background is as wide as the screen minus two w32 margins and 56 dp tall. For
            // example, a 1080 px screen with a 48 px margin gives a width of 984 px.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(screenWidth - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2, AppUIUtils.dpToPx(56.0F));
            // Constraining both top and bottom to the parent centers the background vertically.
            params.topToTop = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            bgView.setLayoutParams(params);
            setView(layout);

            // Anchored to the bottom of the screen and lifted 56 dp above it.
            setGravity(Gravity.BOTTOM, 0, AppUIUtils.dpToPx(56.0F));
        }

        public void bind(ToastInfo info) {
            // Each field is turned into a String and parsed as HTML, so markup in it styles the
            // text. title, subtitle and count must all be non-null.
            titleView.setText(Html.fromHtml(info.title.toString()));
            subtitleView.setText(Html.fromHtml(info.subtitle.toString()));
            countView.setText(Html.fromHtml(info.count.toString()));
        }
    }
}
