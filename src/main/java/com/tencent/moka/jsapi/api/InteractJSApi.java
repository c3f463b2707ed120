/*
 * Answers the page's bridge calls. Only setShareInfo is known: it builds a WebPageInfo from the
 * call's params, with imageUrl becoming the source and content the key, and passes it to the
 * callback set through registerJsApiListener.
 */
package com.tencent.moka.jsapi.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.moka.jsapi.webview.JsCallback;
import com.tencent.moka.jsapi.webview.WebPageInfo;
import com.tencent.moka.jsapi.webview.WebViewManager;

import org.json.JSONObject;

/**
 * The calls an H5 page may make: setShareInfo({title, summary, imageUrl, url, content}) hands the
 * page's share info to the registered JsCallback (H5Activity then shows its share button).
 */
public class InteractJSApi extends JsApiInterface {
    private JsCallback jsCallback;

    public InteractJSApi(Activity activity, WebViewManager webViewManager) {
        super(activity, webViewManager);
    }

    public void registerJsApiListener(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    @Override
    protected int invoke(String method, JSONObject params, JSONObject result) {
        if ("setShareInfo".equals(method)) {
            String url = params.optString("url");
            // An absent url yields "" from optString, so both a missing and an empty url reject
            // the call with -2 before the callback sees anything.
            if (TextUtils.isEmpty(url)) {
                return -2;
            }
            // With no callback registered, the share info is dropped, yet the page still gets 0.
            if (jsCallback != null) {
                jsCallback.onResult(WebPageInfo.newBuilder()
                        .setTitle(params.optString("title"))
                        .setSummary(params.optString("summary"))
                        .setSource(params.optString("imageUrl"))
                        .setUrl(url)
                        .setKey(params.optString("content"))
                        .build());
            }
            return 0;
        }
        // Any other method name gives -1.
        return -1;
    }
}
