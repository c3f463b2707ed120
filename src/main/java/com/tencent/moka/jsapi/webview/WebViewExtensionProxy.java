/*
 * Bridges X5 web view extension callbacks back to a CompatWebView. The constructor registers an
 * internal WebViewCallbackClient on the view. That client, and this class's own touch and scroll
 * overrides, forward each event to the matching handler on the view. The view is held through a
 * WeakReference: once it has been collected, boolean callbacks return false and void ones do
 * nothing. The other chrome-extension callbacks do nothing or return fixed values: null, false, or
 * true for permission requests.
 */
package com.tencent.moka.jsapi.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WebViewExtensionProxy extends ProxyWebViewClientExtension implements IX5WebChromeClientExtension {

    /**
     * Held weakly so this proxy does not by itself keep the web view alive.
     */
    private WeakReference<CompatWebView> targetRef;

    public WebViewExtensionProxy(CompatWebView webView) {
        this.targetRef = new WeakReference<>(webView);
        // callbackClient is a field initializer, so it is already assigned when the constructor
        // body runs even though it is declared further down.
        webView.setWebViewCallbackClient(callbackClient);
    }

    /**
     * Returns null once the view has been collected, and every forwarding method checks for that
     * before calling.
     */
    private CompatWebView getTarget() {
        return targetRef.get();
    }

    private WebViewCallbackClient callbackClient = new WebViewCallbackClient() {
        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
            CompatWebView target = getTarget();
            // Returning false when the view is gone reports the event as not consumed.
            return target != null ? target.dispatchTouch(event, view) : false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            CompatWebView target = getTarget();
            return target != null ? target.interceptTouchEvent(event, view) : false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            CompatWebView target = getTarget();
            return target != null ? target.handleTouchEvent(event, view) : false;
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            CompatWebView target = getTarget();
            return target != null ? target.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view) : false;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            CompatWebView target = getTarget();
            if (target != null) {
                target.handleScrollChanged(l, t, oldl, oldt, view);
            }
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            CompatWebView target = getTarget();
            if (target != null) {
                target.handleOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
            }
        }

        @Override
        public void computeScroll(View view) {
            CompatWebView target = getTarget();
            if (target != null) {
                target.computeScroll(view);
            }
        }

        // Not forwarded to the view.
        @Override
        public void invalidate() {

        }
    };

    /**
     * The fullscreen, flash and video callbacks below do nothing here.
     */
    @Override
    public void exitFullScreenFlash() {

    }

    @Override
    public void h5videoRequestFullScreen(String url) {

    }

    @Override
    public void h5videoExitFullScreen(String url) {

    }

    @Override
    public Context getApplicationContex() {
        return null;
    }

    @Override
    public boolean onAddFavorite(IX5WebViewExtension webView, String url, String title, JsResult favoriteCallback) {
        return false;
    }

    @Override
    public void onHitTestResultFinished(IX5WebViewExtension webView, IX5WebViewBase.HitTestResult hitTestResultExtension) {

    }

    @Override
    public void onHitTestResultForPluginFinished(IX5WebViewExtension webView, IX5WebViewBase.HitTestResult hitTestResultExtension, Bundle bundle) {
        hitTestResultExtension.getData();
    }

    @Override
    public void onAllMetaDataFinished(IX5WebViewExtension webView, HashMap<String, String> metaData) {

    }

    @Override
    public void onBackforwardFinished(int step) {

    }

    @Override
    public void onX5ReadModeAvailableChecked(HashMap<String, String> hashMap) {

    }

    @Override
    public void onPromptScaleSaved(IX5WebViewExtension webView) {

    }

    @Override
    public void onPromptNotScalable(IX5WebViewExtension webView) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {

    }

    @Override
    public void requestFullScreenFlash() {

    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public void onPrintPage() {

    }

    @Override
    public void onColorModeChanged(long mode) {
    }

    @Override
    public boolean onPermissionRequest(String origin, long resources, MediaAccessPermissionsCallback callback) {
        return true;
    }

    @Override
    public void addFlashView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void jsRequestFullScreen() {

    }

    @Override
    public void jsExitFullScreen() {

    }

    @Override
    public boolean onSavePassword(String arg0, String arg1, String arg2, boolean arg3, Message message) {
        return false;
    }

    @Override
    public boolean onSavePassword(ValueCallback<String> arg0, String arg1, String arg2, String arg3,
                                  String arg4, String arg5, boolean arg6) {
        return false;
    }

    @Override
    public void onPrepareX5ReadPageDataFinished(IX5WebViewExtension webView,
                                                HashMap<String, String> docData) {

    }

    @Override
    public void acquireWakeLock() {

    }

    @Override
    public void releaseWakeLock() {

    }

    @Override
    public Object getX5WebChromeClientInstance() {
        return null;
    }

    @Override
    public boolean onPageNotResponding(Runnable arg0) {
        return false;
    }

    @Override
    public Object onMiscCallBack(String url, Bundle data) {
        return null;
    }

    /**
     * These overrides go through callbackClient, so both entry points share the same null check
     * and forwarding to CompatWebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, View view) {
        return callbackClient.onTouchEvent(event, view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return callbackClient.onInterceptTouchEvent(event, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return callbackClient.dispatchTouchEvent(event, view);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        callbackClient.onScrollChanged(l, t, oldl, oldt, view);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
    }

    @Override
    public void computeScroll(View view) {
        callbackClient.computeScroll(view);
    }
}
