/*
 * Callback interface that delivers a WebPageInfo result through onResult.
 */
package com.tencent.moka.jsapi.webview;

public interface JsCallback {
    public void onResult(WebPageInfo pageInfo);
}
