package com.tencent.moka.jsapi.webclient.callback;

import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Lets the host of a web view show a page's alert() itself. Returning true dismisses the page's
 * dialog.
 */
public interface WebChromeClientCallback {
    boolean onSysJsAlert(WebView view, String url, String message, JsResult result);

    boolean onX5JsAlert(com.tencent.smtt.sdk.WebView view, String url, String message,
                        com.tencent.smtt.export.external.interfaces.JsResult result);
}
