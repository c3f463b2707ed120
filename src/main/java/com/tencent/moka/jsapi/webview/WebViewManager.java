/*
 * Wraps one of two web view implementations and hides which one is in use. A webViewType of 1
 * builds an anonymous CompatWebView subclass from the com.tencent.smtt.sdk package, and any other
 * value builds the platform android.webkit.WebView; the constructor configures settings, the user
 * agent, downloads and cookies. Most public methods branch on webViewType, null-check the matching
 * field, and catch and log exceptions, so after destroy() they do nothing and return empty or
 * false values. Both views read the over-scroll and download listener fields when an event
 * arrives, so those fields can be set at any time after construction. Loading goes through
 * loadUrl, which sends any URL that fails the file-path checks to about:blank instead.
 */
package com.tencent.moka.jsapi.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.jsapi.web.PageInfo;
import com.tencent.moka.jsapi.web.WebAppPaths;
import com.tencent.moka.jsapi.web.WebUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.StackTraceUtils;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;

public class WebViewManager {
    private static final String TAG = "WebViewManager";
    /**
     * After construction only one of these two fields is non-null, and which one depends on
     * webViewType. destroy() sets it back to null.
     */
    private WebView          systemWebView;
    private CompatWebView    x5WebView;
    /**
     * The value 1 selects x5WebView and any other value selects systemWebView. The constructor
     * always overwrites this default.
     */
    private int webViewType = 1;
    private OverScrollListener overScrollListener;
    /**
     * Works together with the needOverScroll value fixed at construction: both must be true, and a
     * listener must be set, for over-scroll events to be forwarded.
     */
    private boolean            overScrollEnabled = true;
    // 下载回调事件
    private DownloadListener downloadListener = null;

    /**
     * The view is created here straight away, so getWebView() is non-null until destroy() is
     * called.
     */
    public WebViewManager(Context context, int webViewType, boolean isCacheEnable, String userAgent, boolean needOverScroll) {
        this.webViewType = webViewType;
        initWebView(context, webViewType, isCacheEnable, userAgent, needOverScroll);
    }

    private void initWebView(Context context, int webViewType, boolean isCacheEnable, String userAgent, boolean needOverScroll) {
        // Only the exact value 1 takes the x5 path; values such as 0, 2 or -1 all create the
        // platform view.
        if (webViewType == 1) {
            createX5WebView(context, isCacheEnable, userAgent, needOverScroll);
        } else {
            createSystemWebView(context, isCacheEnable, userAgent, needOverScroll);
        }
        // This runs for both view types. 30 * 60 gives a retry interval of 1800 seconds, which is
        // 30 minutes.
        TbsDownloader.setRetryIntervalInSeconds(MokaApplication.getInstance(), 30 * 60);
    }

    private void createX5WebView(Context context, boolean isCacheEnable, String userAgent, final boolean needOverScroll) {
        x5WebView = new CompatWebView(context) {
            @Override
            public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                           int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                           int maxOverScrollY, boolean isTouchEvent, View  targetView) {
                // The listener fires only on a downward pull while the page is at its top. For
                // example, deltaY = -12 with scrollY = 0 fires it, but the same pull with scrollY
                // = 40 does not. The super call always follows, so scrolling itself is unchanged.
                if (needOverScroll && overScrollEnabled && overScrollListener != null && deltaY < 0 && scrollY <= 0) {
                    overScrollListener.onOverScrolled(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, targetView);
            }
        };
        x5WebView.setWebViewClientExtension(new WebViewExtensionProxy(x5WebView));
        x5WebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = x5WebView.getSettings();
        // If the settings come back null, all configuration below is skipped, but the view is
        // still created and given its listeners.
        if (webSettings != null) {
            // LOAD_DEFAULT lets the engine use its cache normally. LOAD_NO_CACHE makes it fetch
            // from the network every time.
            if (isCacheEnable) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            webSettings.setJavaScriptEnabled(true); // 开启javascript
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            // 缩放相关
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true); // 设置是否支持缩放
            webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webSettings.setAppCacheEnabled(true); // 设置支持缓存
            webSettings.setDatabaseEnabled(true);   //开启数据库存储
            webSettings.setDomStorageEnabled(true); // 开启DomStorage缓存
            webSettings.setGeolocationEnabled(true); // 开启定位功能

            //设置缓存大小
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
            // getDir creates these folders if needed, in the app's private storage. Both view
            // types use the same three folder names, so they share storage locations.
            String appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
            String databaseCacheDir = context.getDir("databases", Context.MODE_PRIVATE).getPath();
            String geolocationDatabaseDir = context.getDir("geolocation",
                    Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir);
            webSettings.setDatabasePath(databaseCacheDir);
            webSettings.setGeolocationDatabasePath(geolocationDatabaseDir);

            //禁止 file URL 访问其他来源的内容
            if (AppContext.hasJellyBean()) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // 调试模式开启WebView调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FeatureFlags.isDebug()) { // kitkat
                // This setter is static, so it turns on debugging for every view of this SDK in
                // the process, not just this one.
                com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
            }

            if (AppContext.hasLollipop()) {
                // The SDK settings object is given the android.webkit constant for compatibility
                // mode.
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // There are three user-agent cases. A non-blank value other than "default" replaces
            // the agent. Exactly "default" keeps the engine's own agent. Null or whitespace-only
            // input keeps the engine's agent and appends the VideoEditorHO suffix.
            if (isNotBlank(userAgent)) {
                if (!userAgent.equals("default")) {
                    webSettings.setUserAgentString(userAgent);
                }
            } else {
                String newUserAgent = webSettings.getUserAgentString() + " VideoEditorHO/1.2.0.180";

                webSettings.setUserAgentString(newUserAgent);
            }
        }

        // Runs during construction, before any URL can be loaded into the view.
        clearJsBridge(x5WebView);

        x5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Forwards each download to the downloadListener field as it stands at the time of the
        // callback.
        x5WebView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent,
                            contentDisposition, mimetype, contentLength);
                }
            }
        });

        //设置Cookie
        WebUtils.syncCookies(x5WebView.getContext(), x5WebView);
    }

    /**
     * 移除 searchBoxJavaBridge_ 接口
     */
    @SuppressLint("NewApi")
    public static void clearJsBridge(final WebView view){
        // A null view, or a device where the Honeycomb check is false, makes this a no-op.
        // Failures are logged under the "AndroidUtils" tag, not TAG.
        if (AppContext.hasHoneycomb() && view != null) {
            try {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
            } catch (Exception e) {
                MokaLog.warning("AndroidUtils",StackTraceUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 移除 searchBoxJavaBridge_ 接口
     */
    @SuppressLint("NewApi")
    public static void clearJsBridge(final com.tencent.smtt.sdk.WebView view){
        // Same guard and logging as the android.webkit overload, but for the SDK's own WebView
        // type.
        if (AppContext.hasHoneycomb() && view != null) {
            try {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
            } catch (Exception e) {
                MokaLog.warning("AndroidUtils",StackTraceUtils.getStackTraceString(e));
            }
        }
    }

    private static boolean isNotBlank(String str) {
        // null, "" and "   " all give false. " a " gives true because only the trimmed length is
        // tested.
        return str != null && str.trim().length() > 0;
    }

    private void createSystemWebView(Context context, boolean isCacheEnable, String userAgent, final boolean needOverScroll) {
        WebUtils.fixAccessibilityState(context);
        //系统WebView
        systemWebView = new WebView(context) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                           int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                           int maxOverScrollY, boolean isTouchEvent) {
                if (needOverScroll && overScrollEnabled && overScrollListener != null && deltaY < 0 && scrollY <= 0) {
                    overScrollListener.onOverScrolled(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        };
        systemWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        android.webkit.WebSettings webSettings = systemWebView.getSettings();
        if (webSettings != null) {
            if (isCacheEnable) {
                webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            }
            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 提高render的优先级
            webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
            webSettings.setDatabaseEnabled(true); //数据库缓存
            webSettings.setBuiltInZoomControls(true); // 开启缩放机制
            webSettings.setSupportZoom(true); // 开启缩放机制
            webSettings.setDisplayZoomControls(false); // 隐藏原生放大缩小的控件

            // Plugin state is set only on FROYO or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON); // 打开插件
            }

            webSettings.setJavaScriptEnabled(true); // 开启 Javascript
            // Stops the view from saving passwords and form input that the user types into pages.
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webSettings.setAppCacheEnabled(true); // 设置支持缓存
            webSettings.setDomStorageEnabled(true); // 开启DomStorage缓存
            webSettings.setGeolocationEnabled(true); // 开启定位功能

            //设置缓存大小
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

            String appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
            String databaseCacheDir = context.getDir("databases", Context.MODE_PRIVATE).getPath();
            String geolocationDatabaseDir = context.getDir("geolocation",
                    Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir);
            webSettings.setDatabasePath(databaseCacheDir);
            webSettings.setGeolocationDatabasePath(geolocationDatabaseDir);

            //禁止 file URL 访问其他来源的内容
            if (AppContext.hasJellyBean()) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // 调试模式开启WebView调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FeatureFlags.isDebug()) { // kitkat
                WebView.setWebContentsDebuggingEnabled(true);
            }

            if (AppContext.hasLollipop()) {
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Uses the same three user-agent cases as the x5 branch.
            if (isNotBlank(userAgent)) {
                if (!userAgent.equals("default")) {
                    webSettings.setUserAgentString(userAgent);
                }
            } else {
                String newUserAgent = webSettings.getUserAgentString() + " VideoEditorHO/1.2.0.180";

                webSettings.setUserAgentString(newUserAgent);
            }
        }

        systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Only the platform view is given focus and made focusable in touch mode here; the x5
        // branch does neither.
        systemWebView.requestFocus();
        systemWebView.setFocusableInTouchMode(true);

        clearJsBridge(systemWebView);

        systemWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });

        // Returning true marks every long press as consumed, so the view's default long-press
        // handling does not run. This is done on the platform view only.
        systemWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //设置Cookie
        WebUtils.syncCookies(systemWebView.getContext(), systemWebView);
    }

    /**
     * Can be called before or after pages load, because the view-level listeners read this field
     * lazily. Passing null stops forwarding.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Each argument applies only to the view of its own type, and the other argument is ignored.
     * Callers pass both because the view type is decided at construction.
     */
    public void setWebViewClients(android.webkit.WebViewClient sysWebViewClient, com.tencent.smtt.sdk.WebViewClient x5WebViewClient) {
        if (systemWebView != null) {
            systemWebView.setWebViewClient(sysWebViewClient);
        }
        if (x5WebView != null) {
            x5WebView.setWebViewClient(x5WebViewClient);
        }
    }

    public void setWebChromeClients(android.webkit.WebChromeClient sysChromeClient, com.tencent.smtt.sdk.WebChromeClient x5ChromeClient) {
        if (systemWebView != null) {
            systemWebView.setWebChromeClient(sysChromeClient);
        }
        if (x5WebView != null) {
            x5WebView.setWebChromeClient(x5ChromeClient);
        }
    }

    public int getWebViewType() {
        return webViewType;
    }

    /**
     * Returned as a plain View. It is null after destroy().
     */
    public View getWebView() {
        return webViewType == 1 ? x5WebView : systemWebView;
    }

    private boolean isUrlValid(String url) {
        boolean isValid = true;

        if (TextUtils.isEmpty(url)) {
            isValid = false;
        } else {
            String tmpUrl = url.toLowerCase().trim();

            if (tmpUrl.startsWith("file:///android_asset")) {
                //默认加载显示地址，只需确认路径不跳出该目录
                if (Uri.parse(url).getPathSegments().contains("..")) {
                    isValid = false;
                }
            } else if (tmpUrl.startsWith("file://")) {
                //过滤掉 file://的路径访问，file://之下的路径，只允许访问特定的目录
                String realPath = getRealPath(url);
                MokaLog.debug(TAG, "realPath  : " + realPath);

                if (!realPath.startsWith(WebAppPaths.WEBAPP_DIR_PATH)) {
                    isValid = false;
                }
            }
        }

        MokaLog.debug(TAG, "checkUrlValid : checkResult: " + isValid + " url: " + url);

        return isValid;
    }

    /**
     * Returns an empty string for a blank path, a file that does not exist, or any exception.
     * Otherwise it returns the canonical path, which resolves "." and "..". For example,
     * "/base/webapp/../other/a.html" becomes "/base/other/a.html".
     */
    private String getRealPath(String url) {
        String realPath = "";
        try {
            String filePath = Uri.parse(url).getPath();
            if (AppUtils.isBlank(filePath)) {
                return realPath;
            }
            File file = new File(filePath);
            if (file.exists()) {
                realPath = file.getCanonicalPath();
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
        return realPath;
    }

    /**
     * A URL that fails the check still loads something: about:blank replaces whatever page was
     * showing.
     */
    public void loadUrl(String url) {
        if (isUrlValid(url)) {
            loadUrlInternal(url);
        } else {
            loadUrlInternal("about:blank");
        }
    }

    /**
     * An empty URL is ignored. For any URL whose text contains the tested domain substring
     * anywhere, the VideoEditorHO suffix is added to the current agent unless it is already
     * present. The new agent is written into the settings and stays there for all later loads.
     */
    private void loadUrlInternal(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String newUA = null;
        if (url.contains(".qq.com")) {
            newUA = getUserAgent();
            // Because of the contains check, loading several matching URLs in a row adds the
            // suffix only once.
            if (!newUA.contains("VideoEditorHO/")) {
                newUA = newUA + " VideoEditorHO/1.2.0.180";
            }
        }

        // Only the view matching webViewType is used. Load failures are logged and not rethrown.
        if (webViewType == 1) {
            if (x5WebView != null) {
                com.tencent.smtt.sdk.WebSettings webSettings = x5WebView.getSettings();
                if (webSettings != null && !TextUtils.isEmpty(newUA)) {
                    webSettings.setUserAgentString(newUA);
                }

                try {
                    WebUtils.loadUrl(x5WebView, url);
                } catch (Exception e) {
                    MokaLog.logException(TAG, e);
                }
            }
        } else {
            if (systemWebView != null) {
                android.webkit.WebSettings webSettings = systemWebView.getSettings();
                if (webSettings != null && !TextUtils.isEmpty(newUA)) {
                    webSettings.setUserAgentString(newUA);
                }

                try {
                    WebUtils.loadUrl(systemWebView, url);
                } catch (Exception e) {
                    MokaLog.logException(TAG, e);
                }
            }
        }
    }

    /**
     * Replaces a page that failed to load with a blank one; the host view shows the error tip.
     */
    public void loadErrorPage() {
        // Loads the fixed blank URL directly, so it skips the isUrlValid check.
        loadUrlInternal("about:blank");
    }

    /**
     * This method and the similar ones below share one pattern: dispatch to the view matching
     * webViewType, do nothing when that view is null, and log any exception.
     */
    public void stopLoading() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.stopLoading();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.stopLoading();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void clearHistory() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.clearHistory();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.clearHistory();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void clearCache(boolean includeDiskFiles) {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.clearCache(includeDiskFiles);
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.clearCache(includeDiskFiles);
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void removeAllViews() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.removeAllViews();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.removeAllViews();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void freeMemory() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.freeMemory();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.freeMemory();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    /**
     * Only the field matching webViewType is torn down and cleared, so every later call becomes a
     * no-op. On the platform view, devices matched by the AppUtils device check skip destroy() but
     * still get removeAllViews() and lose the reference.
     */
    public void destroy() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.destroy();
                    x5WebView.removeAllViews();
                    x5WebView = null;
                }
            } else {
                if (systemWebView != null) {
                    if (!AppUtils.isXiaomiDevice()) {
                        systemWebView.destroy();
                    }
                    systemWebView.removeAllViews();
                    systemWebView = null;
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    /**
     * The platform view is resumed only when AppContext.hasHoneycomb() is true; the x5 view is
     * resumed without that check.
     */
    public void onResume() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.onResume();
                }
            } else {
                if (systemWebView != null && AppContext.hasHoneycomb()) {
                    systemWebView.onResume();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    /**
     * Mirrors onResume, with the same Honeycomb guard on the platform view.
     */
    public void onPause() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.onPause();
                }
            } else {
                if (systemWebView != null && AppContext.hasHoneycomb()) {
                    systemWebView.onPause();
                }
            }

        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void reload() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.reload();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.reload();
                }
            }

        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    /**
     * Returns false when no view exists or when the call throws.
     */
    public boolean canGoBack() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    return x5WebView.canGoBack();
                }
            } else {
                if (systemWebView != null) {
                    return systemWebView.canGoBack();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
        return false;
    }

    public void goBack() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.goBack();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.goBack();
                }
            }

        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    public void clearView() {
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    x5WebView.clearView();
                }
            } else {
                if (systemWebView != null) {
                    systemWebView.clearView();
                }
            }

        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }
    }

    /**
     * The empty string is returned when no view exists or the call throws; otherwise the result is
     * whatever the view reports.
     */
    public String getTitle() {
        String title = "";
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    title = x5WebView.getTitle();
                }
            } else {
                if (systemWebView != null) {
                    title = systemWebView.getTitle();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }

        return title;
    }

    public String getUrl() {
        String url = "";
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    url = x5WebView.getUrl();
                }
            } else {
                if (systemWebView != null) {
                    url = systemWebView.getUrl();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }

        return url;
    }

    /**
     * Catches Throwable, not just Exception, and returns "" in that case. loadUrlInternal calls
     * contains() on this result.
     */
    public String getUserAgent() {
        String userAgent = "";
        try {
            if (webViewType == 1) {
                if (x5WebView != null) {
                    userAgent = x5WebView.getSettings().getUserAgentString();
                }
            } else {
                if (systemWebView != null) {
                    userAgent = systemWebView.getSettings().getUserAgentString();
                }
            }
        } catch (Throwable e) {
            MokaLog.logException(TAG, e);
        }

        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        try {
            if (isNotBlank(userAgent)) {
                if (userAgent.equals("default")) {
                    userAgent = null;
                }
            } else {
                if (webViewType == 1) {
                    if (x5WebView != null) {
                        userAgent = x5WebView.getSettings().getUserAgentString() + " VideoEditorHO/1.2.0.180";
                    } else {
                        userAgent = null;
                    }
                } else {
                    if (systemWebView != null) {
                        userAgent = systemWebView.getSettings().getUserAgentString() + " VideoEditorHO/1.2.0.180";
                    } else {
                        userAgent = null;
                    }
                }
            }

            // A null or empty result from the branches above leaves the settings untouched.
            if (!TextUtils.isEmpty(userAgent)) {
                if (webViewType == 1) {
                    if (x5WebView != null) {
                        x5WebView.getSettings().setUserAgentString(userAgent);
                    }
                } else {
                    if (systemWebView != null) {
                        systemWebView.getSettings().setUserAgentString(userAgent);
                    }
                }
            }

        } catch (Throwable e) {
            MokaLog.warning(TAG, StackTraceUtils.getStackTraceString(e));
        }
    }

    /**
     * isAutoPlay = true sets requires-gesture to false. The x5 view is checked first whatever
     * webViewType is, and the platform view's settings are used only when x5WebView or its
     * settings are null. Both paths apply only when AppContext.hasJellyBeanMr1() is true.
     */
    public void setMediaPlaybackRequiresGesture(boolean isAutoPlay) {
        if (x5WebView != null && x5WebView.getSettings() != null) {
            if (AppContext.hasJellyBeanMr1()) {
                x5WebView.getSettings().setMediaPlaybackRequiresUserGesture(isAutoPlay ? false : true);
            }
        } else {
            if (systemWebView != null && systemWebView.getSettings() != null) {
                if (AppContext.hasJellyBeanMr1()) {
                    systemWebView.getSettings().setMediaPlaybackRequiresUserGesture(isAutoPlay ? false : true);
                }
            }
        }
    }

    /**
     * The listener is read on every overScrollBy call, so it can be replaced or cleared at any
     * time.
     */
    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * Has an effect only if needOverScroll was true at construction.
     */
    public void setOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }

    public interface OverScrollListener {
        /**
         * The arguments are passed through unchanged from overScrollBy, and only under the
         * top-pull condition.
         */
        void onOverScrolled(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    /**
     * Returns a new PageInfo on every call. Its url and title keep PageInfo's default values when
     * there is no view or no current history item.
     */
    public PageInfo getHistoryItem() {
        PageInfo pageInfo = new PageInfo();
        if (webViewType == 1) {
            if (x5WebView != null) {
                WebHistoryItem webHistoryItem = x5WebView.copyBackForwardList().getCurrentItem();
                if (webHistoryItem != null) {
                    pageInfo.url = webHistoryItem.getUrl();
                    pageInfo.title = webHistoryItem.getTitle();
                }
            }
        } else {
            if (systemWebView != null) {
                android.webkit.WebHistoryItem webHistoryItem = systemWebView.copyBackForwardList().getCurrentItem();
                if (webHistoryItem != null) {
                    pageInfo.url = webHistoryItem.getUrl();
                    pageInfo.title = webHistoryItem.getTitle();
                }
            }
        }
        return pageInfo;
    }

    /**
     * Unlike most methods here, this updates every non-null view field regardless of webViewType.
     * On the x5 view it also sets the first child view, when one exists.
     */
    public void setFocusable(boolean enable) {
        if (x5WebView != null) {
            x5WebView.setFocusable(enable);

            try {
                View wview = x5WebView.getChildAt(0);
                if (wview != null){
                    wview.setFocusable(enable);
                }
            } catch (Exception e) {
                MokaLog.logException(TAG, e);
            }
        }
        if (systemWebView != null) {
            systemWebView.setFocusable(enable);
        }
    }
}
