/*
 * WebView on the X5 SDK that, when FeatureFlags reports debug, stamps the active browser core and
 * SDK versions over its content and logs them. The public touch and scroll methods each pass their
 * arguments straight to the matching super_ method of the SDK WebView. The three touch-event paths
 * add a debug log line first.
 */
package com.tencent.moka.jsapi.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.utils.MokaLog;
import com.tencent.smtt.sdk.WebView;

public class CompatWebView extends WebView {

    public CompatWebView(Context context) {
        super(context);
    }

    /**
     * Both branches draw the child through super.drawChild and return its result. Debug mode only
     * adds the overlay afterwards, so the label is painted over each child and logged on every
     * child draw.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = false;
        boolean debug = FeatureFlags.isDebug();
        if(debug){
            result = super.drawChild(canvas, child, drawingTime);

            // draw core and sdk version
            String text;
            // The save/restore pair brackets the overlay drawing on the shared canvas.
            canvas.save();
            Paint p = new Paint();
            // Half-transparent red (alpha 0x7f), 24px anti-aliased text, drawn at x=10 with its
            // baseline at y=50.
            p.setColor(0x7fff0000);
            p.setTextSize(24);
            p.setAntiAlias(true);

            // A non-null X5 extension means the X5 core is in use, so its core and SDK versions
            // are shown; otherwise the label names the system core.
            if (getX5WebViewExtension() != null) {
                text = "MttInfo: X5 Core:" + getTbsCoreVersion(getContext()) + " SDK:" + getTbsSDKVersion(this.getContext());
            } else {
                text = "MttInfo: Sys Core";
            }
            canvas.drawText(text, 10, 50, p);
            canvas.restore();
            MokaLog.debug("MttWebView", text);
        }else{
            result = super.drawChild(canvas, child, drawingTime);
        }

        return result;
    }

    public boolean interceptTouchEvent(MotionEvent ev, View view) {
        if(FeatureFlags.isDebug()){
            MokaLog.debug("MttWebView","onInterceptTouchEvent");
        }
        return super_onInterceptTouchEvent(ev);
    }

    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public boolean handleTouchEvent(MotionEvent ev, View view) {
        if(FeatureFlags.isDebug()){
            MokaLog.debug("MttWebView","onTouchEvent");
        }
        return super_onTouchEvent(ev);
    }

    public void computeScroll(View view) {
        super_computeScroll();
    }

    public void handleOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void handleScrollChanged(int l, int t, int oldl, int oldt, View view) {
        super_onScrollChanged(l, t, oldl, oldt);
    }

    public boolean dispatchTouch(MotionEvent ev, View view) {
        if(FeatureFlags.isDebug()){
            MokaLog.debug("MttWebView","dispatchTouchEvent");
        }
        return super_dispatchTouchEvent(ev);
    }

}
