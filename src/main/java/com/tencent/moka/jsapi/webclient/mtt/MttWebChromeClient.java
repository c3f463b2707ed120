/*
 * Ties an X5 web view to the app. Load progress drives a single bridge injection per page, prompts
 * are offered to the JsApiInterface first, and alerts and file inputs go to the host's handlers.
 * The injected flag is the only state that the callbacks share. A null JsApiInterface, alert
 * callback or chooser leaves that event to the X5 default behaviour.
 */
package com.tencent.moka.jsapi.webclient.mtt;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.moka.jsapi.activity.JSApiBaseActivity;
import com.tencent.moka.jsapi.api.JsApiInterface;
import com.tencent.moka.jsapi.web.WebUtils;
import com.tencent.moka.jsapi.webclient.callback.WebChromeClientCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 twin of SysWebChromeClient: injects the JS bridge and hands on the page's bridge calls,
 * reports progress (message 5) and the title (message 11) to the handler, and passes alerts and
 * file choosers to their handlers.
 */
public class MttWebChromeClient extends WebChromeClient {
    /**
     * The prefix that a prompt must carry, followed by a colon, to count as a bridge call.
     */
    private final String jsName;
    private final JsApiInterface jsApiInterface;
    private final Handler handler;
    private JSApiBaseActivity.FileChooser uploadHandler;
    private WebChromeClientCallback webChromeClientCallback;
    private FrameLayout videoviewFullContainer;
    private View webview;
    private boolean injected;

    /**
     * handler must not be null, because every progress and title event sends a message through it.
     */
    public MttWebChromeClient(Activity activity, String jsName, JsApiInterface jsApiInterface, Handler handler,
                              JSApiBaseActivity.FileChooser uploadHandler) {
        this.jsName = jsName;
        this.jsApiInterface = jsApiInterface;
        this.handler = handler;
        this.uploadHandler = uploadHandler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress 10 clears the flag, 30 then injects once, and 60 or 100 inject nothing more
        // until progress drops below 25 again.
        if (newProgress < 25) {
            injected = false;
        } else if (!injected && jsApiInterface != null) {
            injected = true;
            WebUtils.executeScript(view, "javascript:" + jsApiInterface.getBridgeScript(view.getContext()));
        }
        // The handler gets every progress value, including the ones that trigger injection, with
        // the value in arg1.
        Message msg = handler.obtainMessage(5);
        msg.arg1 = newProgress;
        msg.sendToTarget();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Message msg = handler.obtainMessage(11);
        msg.obj = title;
        msg.sendToTarget();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A bridge call is confirmed with an empty string so the page's prompt() returns at once.
        // Any other prompt falls through to the default handling.
        if (jsApiInterface != null && jsApiInterface.callFromPrompt(jsName, message)) {
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (webChromeClientCallback != null && webChromeClientCallback.onX5JsAlert(view, url, message, result)) {
            result.cancel();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     android.webkit.WebChromeClient.FileChooserParams params) {
        // With no chooser set, returning false leaves the file input to the web view.
        if (uploadHandler != null) {
            uploadHandler.openMultipleChooser(filePathCallback);
            return true;
        }
        return false;
    }

    /**
     * Whether the page runs on the X5 core (false on the system core).
     */
    public boolean hasX5Extension() {
        // This is false before setWebview is called, for a view that isn't an X5 WebView, or when
        // its X5 extension is null.
        return webview instanceof WebView && ((WebView) webview).getX5WebViewExtension() != null;
    }

    public void setVideoviewFullContainer(FrameLayout videoviewFullContainer) {
        this.videoviewFullContainer = videoviewFullContainer;
    }

    public void setWebview(View webview) {
        this.webview = webview;
    }

    public void setUploadHandler(JSApiBaseActivity.FileChooser uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public void setWebChromeClientCallback(WebChromeClientCallback callback) {
        this.webChromeClientCallback = callback;
    }
}
