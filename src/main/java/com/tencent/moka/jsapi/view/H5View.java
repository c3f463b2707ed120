/*
 * H5BaseView whose JS API is an InteractJSApi bound to the hosting Activity and the web view
 * manager.
 */
package com.tencent.moka.jsapi.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.moka.jsapi.api.InteractJSApi;
import com.tencent.moka.jsapi.api.JsApiInterface;
import com.tencent.moka.jsapi.webview.JsCallback;

/**
 * Webview加载容器类
 */
public class H5View extends H5BaseView {

    private InteractJSApi interactJsApi;

    public H5View(Context context) {
        super(context);
    }

    public H5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5View(Context context, int webViewType) {
        super(context, webViewType);
    }

    public H5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized JsApiInterface getJsApiInterface() {
        // Called from the base constructor, so getContext() must be an Activity or the cast
        // throws; interactJsApi has no initializer, so the value set here survives H5View's own
        // field setup.
        interactJsApi = new InteractJSApi((Activity)getContext(), webViewManager);
        return interactJsApi;
    }

    public void setJsApiListener(JsCallback jsCallback) {
        interactJsApi.registerJsApiListener(jsCallback);
    }

}
