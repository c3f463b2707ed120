package com.tencent.moka.jsapi.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.jsapi.web.WebUtils;
import com.tencent.moka.jsapi.webview.WebViewManager;
import com.tencent.moka.utils.MokaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The native side of the page's TenvideoJSBridge. The chrome clients inject the bridge script
 * (assets/TenvideoJSBridge.js); a page's call reaches callFromPrompt as the prompt() text
 * "TenvideoJSBridge:{"method":..,"params":{..},"callbackId":..}". The answer goes back through
 * TenvideoJSBridge._handleMessageFromQQLive({"callbackId":..,"errCode":..,"result":{..}}), and
 * events as {"event":..,"result":{..}}.
 */
public abstract class JsApiInterface {
    private static final String TAG = "JsApiInterface";
    private static final String BRIDGE_SCRIPT = "TenvideoJSBridge.js";
    private static String bridgeScript;

    protected final WeakReference<Activity> activityRef;
    protected WebViewManager webViewManager;

    protected JsApiInterface(Activity activity, WebViewManager webViewManager) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewManager = webViewManager;
    }

    /**
     * Runs one call of the page, filling result. Returns 0, or -1 for an unknown method and -2 for
     * missing parameters.
     */
    protected abstract int invoke(String method, JSONObject params, JSONObject result) throws JSONException;

    /**
     * Handles a prompt() of the page. Returns false when it is no call of the bridge named jsName.
     */
    public boolean callFromPrompt(String jsName, String message) {
        String prefix = jsName + ":";
        if (message == null || !message.startsWith(prefix)) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message.substring(prefix.length()));
            JSONObject params = call.optJSONObject("params");
            JSONObject result = new JSONObject();
            int errCode = invoke(call.optString("method"), params != null ? params : new JSONObject(), result);
            String callbackId = call.optString("callbackId");
            if (!TextUtils.isEmpty(callbackId)) {
                send(new JSONObject().put("callbackId", callbackId).put("errCode", errCode).put("result", result));
            }
        } catch (JSONException e) {
            MokaLog.logException(TAG, e);
        }
        return true;
    }

    /**
     * Tells the page that the activity was paused (1) or is visible again (2).
     */
    public void notifyActivityState(int state) {
        try {
            send(new JSONObject().put("event", "activityState").put("result", new JSONObject().put("state", state)));
        } catch (JSONException e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void onDestroy() {
        webViewManager = null;
    }

    /**
     * The bridge script that the chrome clients inject into each page.
     */
    public String getBridgeScript(Context context) {
        if (bridgeScript == null) {
            bridgeScript = WebUtils.readAssetText(context, BRIDGE_SCRIPT);
        }
        return bridgeScript;
    }

    private void send(JSONObject message) {
        if (webViewManager != null) {
            WebUtils.sendMessage(webViewManager, message.toString());
        }
    }
}
