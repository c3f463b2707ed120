/*
 * Static helpers for both platform android.webkit and smtt SDK web views. They send messages to
 * the page's JS bridge, call page functions through javascript: URLs, choose evaluateJavascript or
 * loadUrl by API level and read asset text. They also copy login cookies into each cookie store.
 * Cookie syncing consults LoginManager: logged-out users have every cookie removed, and logged-in
 * users get each name=value piece set on every domain in COOKIE_DOMAINS.
 */
package com.tencent.moka.jsapi.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.jsapi.webview.WebViewManager;
import com.tencent.moka.mediaplayer.http.toolbox.StringDecoder;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.UrlCodec;
import com.tencent.qqlive.utils.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class WebUtils {

    /**
     * Each login cookie piece is set once per entry, so it is written on both domains.
     */
    private static final String[] COOKIE_DOMAINS = {".qq.com", "qq.com"};


    /**
     * 调用 WebView JS 方法
     * @param webView webview
     * @param params 参数
     */
    public static void executeScript(WebView webView, String params) {
        if (webView != null) {
            // params is inserted as raw JavaScript, so it must be a valid expression such as an
            // object literal.
            String jsString = "javascript:TenvideoJSBridge._handleMessageFromQQLive(" + params + ")";
            MokaLog.info("WebUtils", jsString);
            try {
                // executeScript2 picks evaluateJavascript or loadUrl; exceptions are logged, not
                // thrown.
                executeScript2(webView, jsString);
            } catch (Exception e) {
                MokaLog.logException("WebUtils", e);
            }
        }
    }

    /**
     * 调用 WebView JS 方法
     * @param webView webview
     * @param params 参数
     */
    public static void sendMessage(WebViewManager webView, String params) {
        if (webView != null) {
            String jsString = "javascript:TenvideoJSBridge._handleMessageFromQQLive(" + params + ")";
            MokaLog.info("WebUtils", jsString);
            try {
                // The same script as executeScript, but sent through WebViewManager.loadUrl
                // instead of executeScript2.
                webView.loadUrl(jsString);
            } catch (Exception e) {
                MokaLog.logException("WebUtils", e);
            }
        }
    }

    /**
     * Returns "" on any failure; reads once into a buffer sized by available() and decodes it as
     * UTF-8.
     */
    public static String readAssetText(Context context, String filename) {
        String text = "";
        InputStream inputstream = null;
        try {
            inputstream = context.getResources().getAssets().open(filename);
            int size = inputstream.available();
            byte[] buffer = new byte[size];
            inputstream.read(buffer);
            text = StringDecoder.decode(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    public static void callJsFunction(WebView webView, String jsFunction) {
        MokaLog.debug("WebUtils", "callJSFunction " + jsFunction);
        // The try/catch lets a missing or throwing page function fail quietly: "init" becomes
        // javascript:try{init();}catch(e){}.
        String jsString = "javascript:try{" + jsFunction + "();}catch(e){}";
        executeScript2(webView, jsString);
    }

    public static void callJsFunctionWithParam(WebView webView, String jsFunction, String params) {
        MokaLog.debug("WebUtils", "callJSFunction " + jsFunction + " param: " + params);
        // The parameter is encoded with UrlCodec.encodeSafe and passed as one single-quoted
        // string, so the page function receives the encoded text.
        String result = UrlCodec.encodeSafe(params);
        String jsString = "javascript:try{" + jsFunction + "('" + result + "');}catch(e){}";
        WebUtils.executeScript2(webView, jsString);
    }

    /**
     * The WebViewManager overloads build the same scripts but hand them to the manager's loadUrl.
     */
    public static void callJsFunction(WebViewManager webView, String jsFunction) {
        MokaLog.debug("WebUtils", "callJSFunction " + jsFunction);
        String jsString = "javascript:try{" + jsFunction + "();}catch(e){}";
        webView.loadUrl(jsString);
    }

    public static void callJsFunctionWithParam(WebViewManager webView, String jsFunction, String params) {
        MokaLog.debug("WebUtils", "callJSFunction " + jsFunction + " param: " + params);
        String result = UrlCodec.encodeSafe(params);
        String jsString = "javascript:try{" + jsFunction + "('" + result + "');}catch(e){}";
        webView.loadUrl(jsString);
    }

    /**
     * Syncs both stores: the platform one with this web view for third-party cookies, the smtt one
     * without a web view. A null context does nothing.
     */
    public static void syncCookies(Context context, WebView webView) {
        if (context != null) {
            syncSysCookies(context.getApplicationContext(), webView);
            syncMttCookies(context.getApplicationContext(), (com.tencent.smtt.sdk.WebView) null);
        }
    }

    /**
     * Same as above with the roles swapped, but here context must be non-null.
     */
    public static void syncCookies(Context context, com.tencent.smtt.sdk.WebView webView) {
        syncSysCookies(context.getApplicationContext(), (WebView) null);
        syncMttCookies(context.getApplicationContext(), webView);
    }

    /**
     * 同步mtt cookie
     */
    public static void syncMttCookies(Context context, com.tencent.smtt.sdk.WebView webview) {
        MokaLog.debug("WebUtils", "-->synMttWebCookies()");
        try {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context.getApplicationContext());

            com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are enabled per web view, so a null web view skips this step; a
            // failure here is printed and the sync continues.
            if (webview != null) {
                try {
                    cookieManager.setAcceptThirdPartyCookies(webview, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Logged-out users lose every cookie in this store, not only the login ones.
            if (!LoginManager.getInstance().isLogined()) {
                cookieManager.removeAllCookie();
            } else {
                String cookieString = LoginManager.getInstance().getAllCookies();
                if (!TextUtils.isEmpty(cookieString)) {
                    // Example: "a=1; b=2" splits into "a=1" and " b=2"; both contain "=" and are
                    // set on both domains, four setCookie calls. Pieces are trimmed only for the
                    // empty check.
                    String[] cookies = cookieString.split(";");
                    for (String cookie : cookies) {
                        if (!TextUtils.isEmpty(cookie.trim())) {
                            if (cookie.contains("=")) {
                                for (String domain : COOKIE_DOMAINS) {
                                    cookieManager.setCookie(domain, cookie);
                                }
                            }
                        }
                    }
                }
            }
            // Flushes the store; any exception in the whole sync is logged and swallowed.
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            MokaLog.logException("WebUtils", e);
        }
    }

    /**
     * 同步sys cookie
     */
    public static void syncSysCookies(Context context, WebView webview) {
        MokaLog.debug("WebUtils", "-->synSysWebCookies()");
        try {
            android.webkit.CookieSyncManager.createInstance(context.getApplicationContext());

            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (webview != null) {
                if (AppContext.supportsThirdPartyCookies()) {
                    android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
                }
            }

            if (!LoginManager.getInstance().isLogined()) {
                cookieManager.removeAllCookie();
            } else {
                String cookieString = LoginManager.getInstance().getAllCookies();
                if (!TextUtils.isEmpty(cookieString)) {
                    String[] cookies = cookieString.split(";");
                    for (String cookie : cookies) {
                        if (!TextUtils.isEmpty(cookie.trim())) {
                            if (cookie.contains("=")) {
                                for (String domain : COOKIE_DOMAINS) {
                                    cookieManager.setCookie(domain, cookie);
                                }
                            }
                        }
                    }
                }
            }
            android.webkit.CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            MokaLog.logException("WebUtils", e);
        }

    }

    /**
     * Acts only on API 17 and only when accessibility is enabled: it calls the non-public
     * setState(int) with 0 through reflection; any failure is printed and ignored.
     */
    public static void fixAccessibilityState(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null) {
                try {
                    AccessibilityManager aManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (aManager.isEnabled()) {
                        Method setStateMethod = aManager.getClass().getDeclaredMethod("setState", int.class);
                        setStateMethod.setAccessible(true);
                        setStateMethod.invoke(aManager, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * evaluateJavascript exists from KitKat (API 19); older versions run the script as a
     * javascript: URL through loadUrl. A null web view or an empty script does nothing.
     */
    public static void executeScript2(WebView webView, String script) {
        if (webView != null && !TextUtils.isEmpty(script)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl(script);
            }
        }
    }

    /**
     * The same API-level choice for the smtt SDK web view.
     */
    public static void executeScript(com.tencent.smtt.sdk.WebView webView, String script) {
        if (webView != null && !TextUtils.isEmpty(script)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl(script);
            }
        }
    }

    /**
     * True when the trimmed URL starts with javascript: in any letter case and the URL is longer
     * than the 11-character scheme: "JavaScript:go()" is true, "javascript:" alone is false.
     */
    private static boolean isJavascriptUrl(String url) {
        String scheme = "javascript:";
        boolean result = false;
        if (url.length() > scheme.length()) {
            String header = url.trim().substring(0, scheme.length());
            if (header.toLowerCase().equals(scheme)) {
                result = true;
            }
        }
        return result;
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            // javascript: URLs go through executeScript2, so KitKat and later use
            // evaluateJavascript; other URLs load normally.
            if (isJavascriptUrl(url)) {
                executeScript2(webView, url);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    public static void loadUrl(com.tencent.smtt.sdk.WebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (isJavascriptUrl(url)) {
                executeScript(webView, url);
            } else {
                webView.loadUrl(url);
            }
        }
    }

}
