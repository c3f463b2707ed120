/*
 * Shows a millisecond time as mm:ss, or h:mm:ss from one hour up, optionally prefixed with a
 * slash. requestLayout is disabled so text updates do not remeasure the view. setTime calls the
 * real requestLayout only when needsRelayout finds that the new text may need a different size.
 * Each view reuses one StringBuilder-backed Formatter for its strings.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.AppAttrs;

import java.util.Formatter;
import java.util.Locale;

/**
 * 显示时间的控件。格式如下：
 * 00:00
 * 00:00:00
 */
public class TimeTextView extends TextView {
    /**
     * 是否显示前置"/"符号。如 /00:00
     */
    private boolean withSlash;
    private long timeMs;
    /**
     * The Formatter appends to builder, so setTime empties it before each format.
     */
    private final StringBuilder builder = new StringBuilder();
    private final Formatter formatter;

    public TimeTextView(Context context) {
        super(context);
        formatter = new Formatter(builder, Locale.getDefault());
        initAttributes(context, null);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        formatter = new Formatter(builder, Locale.getDefault());
        initAttributes(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        formatter = new Formatter(builder, Locale.getDefault());
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            withSlash = false;
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.Time);
            withSlash = a.getBoolean(0, false);
            a.recycle();
        }
        // Shows 00:00, or /00:00, right after construction.
        setTime(0);
    }

    public long getTimeMs() {
        return timeMs;
    }

    private void requestLayoutSuper() {
        super.requestLayout();
    }

    /**
     * Every requestLayout call is ignored, including those made by setText and other setters; only
     * requestLayoutSuper lays the view out again.
     */
    @Override
    public void requestLayout() {
        //这里阻止 onMeasure 以及 onLayout 的调用，需要时通过 requestLayoutSuper 重新布局
    }

    public void setTime(long timeMs) {
        this.timeMs = timeMs;
        // Example: 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // 1:02:05; 65,000 ms shows 01:05. Negative times clamp to 00:00.
        long totalSecond = timeMs / 1000;
        long second = totalSecond % 60;
        long minutes = totalSecond / 60 % 60;
        long hours = totalSecond / 3600;
        if (second < 0) {
            second = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        if (hours < 0) {
            hours = 0;
        }
        builder.setLength(0);
        String slash = "";
        if (withSlash) {
            slash = "/";
        }
        CharSequence nextTime;
        // The old text is read before setText so its width can be compared.
        CharSequence prevTime = (getText() == null ? "" : getText());
        if (hours > 0) {
            nextTime = slash + formatter.format("%d:%02d:%02d", hours, minutes, second).toString();
        } else {
            nextTime = slash + formatter.format("%02d:%02d", minutes, second).toString();
        }

        setText(nextTime);
        if (needsRelayout(prevTime, nextTime))
            //字符宽度发生变化时，需要重新布局
            requestLayoutSuper();
    }

    private boolean needsRelayout(CharSequence prevTime, CharSequence nextTime) {
        // Relayout happens whenever there are no layout params, the width is not wrap-content, or
        // the device manufacturer matches one fixed name. Otherwise it happens only when the
        // measured text width changes, such as from 59:59 to 1:00:00.
        ViewGroup.LayoutParams params = getLayoutParams();
        return params == null || params.width != ViewGroup.LayoutParams.WRAP_CONTENT ||
                "Xiaomi".equals(Build.MANUFACTURER) || getPaint().measureText(prevTime, 0, prevTime.length()) != getPaint().measureText(nextTime, 0, nextTime.length());
    }
}
