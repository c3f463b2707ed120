package com.tencent.moka.jsapi.webclient.callback;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Lets the host of a web view take over certificate errors and link clicks. Each method returns
 * true when it handled the event itself.
 */
public interface WebViewClientCallback {
    boolean onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

    boolean onReceivedSslError(com.tencent.smtt.sdk.WebView webView,
                               com.tencent.smtt.export.external.interfaces.SslErrorHandler handler,
                               com.tencent.smtt.export.external.interfaces.SslError error);

    /**
     * True lets the web view client open the link its own way (in place or outside); false hands
     * the link back to the web view.
     */
    boolean shouldInteruptDefaultOverrideUrlLoading(String url);
}
