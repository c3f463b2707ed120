package com.tencent.moka.jsapi.webclient.sys;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.moka.jsapi.api.JsApiInterface;
import com.tencent.moka.jsapi.web.WebUtils;

/**
 * Injects the JS bridge into each page of the system web view and hands the page's bridge calls
 * (its prompt() calls) to the JsApiInterface.
 */
public class InjectedChromeClient extends WebChromeClient {
    private final String jsName;
    private final JsApiInterface jsApiInterface;
    private boolean injected;

    public InjectedChromeClient(Activity activity, String jsName, JsApiInterface jsApiInterface) {
        this.jsName = jsName;
        this.jsApiInterface = jsApiInterface;
    }

    /**
     * The bridge goes in once a page has loaded a quarter; a progress below that is a new page.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress < 25) {
            injected = false;
        } else if (!injected && jsApiInterface != null) {
            injected = true;
            WebUtils.executeScript2(view, "javascript:" + jsApiInterface.getBridgeScript(view.getContext()));
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (jsApiInterface != null && jsApiInterface.callFromPrompt(jsName, message)) {
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Called by the web views of Android 4.1 to 4.4 for a file input; subclasses open a chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
