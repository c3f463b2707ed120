/*
 * Hosts a WebViewManager web view inside a RelativeLayout, with a tips view over it that shows
 * loading and network-error states. Construction inflates the layout, reads two styled attributes
 * and builds the manager. It then wires a system and an Mtt chrome client plus two web view
 * clients, and all of them are given the main-thread handler. Messages posted to that handler,
 * including the retry sent by tapping the tips view, drive the tips view and are forwarded to an
 * optional HtmlLoadingListener. Subclasses supply the JS API object and may choose the web view
 * type. The container also adds a damped pull-down over-scroll that snaps back when the finger
 * lifts.
 */
package com.tencent.moka.jsapi.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.jsapi.activity.JSApiBaseActivity;
import com.tencent.moka.jsapi.api.JsApiInterface;
import com.tencent.moka.jsapi.web.PageInfo;
import com.tencent.moka.jsapi.webclient.callback.WebChromeClientCallback;
import com.tencent.moka.jsapi.webclient.callback.WebViewClientCallback;
import com.tencent.moka.jsapi.webclient.mtt.MttWebChromeClient;
import com.tencent.moka.jsapi.webclient.sys.SysWebChromeClient;
import com.tencent.moka.jsapi.webview.JsApiWebViewClient;
import com.tencent.moka.jsapi.webview.InterceptWebViewClient;
import com.tencent.moka.jsapi.webview.WebViewManager;
import com.tencent.moka.mediaplayer.network.NetworkUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.smtt.sdk.TbsDownloader;

/**
 * html加载封装控件
 */
public abstract class H5BaseView extends RelativeLayout implements WebViewManager.OverScrollListener {

    /**
     * Assigned in setupWebView during construction, so it is non-null once the constructor
     * returns.
     */
    protected WebViewManager webViewManager;

    /**
     * Looked up in init before setupWebView, so the showLoadingView call made there can already
     * reach it.
     */
    private CommonTipsView tipsView;

    /**
     * Both chrome clients are built and handed to WebViewManager together with both web view
     * clients.
     */
    private SysWebChromeClient sysChromeClient;
    private MttWebChromeClient mttChromeClient;

    /** 加载状态回调 */
    private HtmlLoadingListener loadingListener;

    /**
     * Last URL given to loadUrl or setUrl; the retry message reloads only when this is non-empty.
     */
    protected String url;
    /** 是否使用webview缓存 */
    private boolean useCache = true;

    private JsApiWebViewClient sysWebViewClient;
    private InterceptWebViewClient mttWebViewClient;
    /**
     * Set on a load error or an offline start; while set, progress never hides the tips view and
     * page finish shows the error tips. Cleared by loadUrl and by a retry that reloads.
     */
    private boolean networkError = false;
    /**
     * Always null while setupWebView runs, since no setter can be called before the constructor;
     * setUserAgent pushes later values to the manager.
     */
    private String userAgent;
    private boolean needShowLoadingView = true;

    private JsApiInterface jsApiInterface;

    private ViewGroup webViewLayout;

    /**
     * Vertical scroll of this container caused by the pull gesture; a negative value means it has
     * been pulled down past the top.
     */
    private int overScrollY;
    /**
     * Over-scroll limit in pixels, 200 dp scaled by density: at density 3.0 it is 600.
     */
    private int overScrollMaxDistance;
    /**
     * True only while the latest intercepted touch event is ACTION_MOVE; over-scroll is applied
     * just then.
     */
    private boolean isMoving;
    /**
     * True when the URL starts with "file:"; such pages skip the network check on start and on
     * retry.
     */
    protected boolean isLocalUrl;
    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread,
     * where view calls are allowed.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 page finished, 2 load started, 3 load error, 5 progress, 6 retry, 10 load
            // finished, 11 load success, 12 message, each named after the listener callback it
            // reaches.
            switch (msg.what) {
                case 1:
                    // A marked error keeps the tips view visible and replaces the spinner with the
                    // error text; showTips shows it even when loading views are disabled.
                    if (networkError) {
                        showLoadingView(true);
                        showTips(getContext().getString(R.string.common_network_error), R.drawable.image_red_tips);
                    } else {
                        showLoadingView(false);
                    }

                    if (loadingListener != null) {
                        loadingListener.onPageFinished(msg, networkError);
                    }
                    break;
                case 2:
                    // Local file pages need no network; an offline start marks the error at once,
                    // so later progress cannot hide the tips.
                    if (isLocalUrl || NetworkUtils.isNetworkAvailable()) {
                        showLoadingView(true);
                    } else {
                        networkError = true;
                        showLoadingView(true);
                        showTips(getContext().getString(R.string.common_network_error), R.drawable.image_red_tips);
                    }

                    if (loadingListener != null) {
                        loadingListener.onPageLoadStarted(msg);
                    }
                    break;
                case 6://重新加载
                    // The spinner shows first. The reload runs only with network (or a local page)
                    // and a known URL, and networkError is cleared only when the manager actually
                    // reloads.
                    showLoadingView(true);
                    if (isLocalUrl || NetworkUtils.isNetworkAvailable()) {
                        if (!TextUtils.isEmpty(url)) {
                            if (webViewManager != null) {
                                webViewManager.stopLoading();
                                webViewManager.reload();
                                networkError = false;
                            }
                            if (loadingListener != null) {
                                loadingListener.onRetry(msg);
                            }
                        } else {
                            showTips(getContext().getString(R.string.common_network_error), R.drawable.image_red_tips);
                        }
                    } else {
                        showTips(getContext().getString(R.string.common_network_error), R.drawable.image_red_tips);
                    }
                    break;
                case 3:
                    // Marking the error here makes the later page-finished message show the error
                    // tips instead of hiding the tips view.
                    networkError = true;
                    if (webViewManager != null) {
                        webViewManager.stopLoading();
                        webViewManager.loadErrorPage();
                    }
                    if (loadingListener != null) {
                        loadingListener.onPageLoadError(msg);
                    }
                    break;
                case 5://更新加载进度
                    int newProgress = msg.arg1;
                    // The spinner goes away once progress reaches 40 with no error marked: 39
                    // keeps it, 40 hides it; with an error the tips stay at any progress.
                    if (!networkError && newProgress >= 40) {
                        showLoadingView(false);
                    }

                    if (loadingListener != null) {
                        loadingListener.onProgressChanged(msg);
                    }
                    break;
                case 10:
                    showLoadingView(false);
                    if (loadingListener != null) {
                        loadingListener.onPageLoadFinished(msg);
                    }
                    break;
                case 11:
                    if (loadingListener != null) {
                        loadingListener.onPageLoadSuccess(msg);
                    }
                    break;
                case 12:
                    // With a listener the message is handed over and nothing else happens; without
                    // one, msg.obj must be a String URL, which is loaded directly.
                    if (loadingListener != null) {
                        loadingListener.onMessageReceived(msg);
                        break;
                    }
                    webViewManager.loadUrl((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public H5BaseView(Context context) {
        super(context);
        init(context, null);
    }

    public H5BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public H5BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Passing -1 behaves like the other constructors and uses getWebViewType().
     */
    public H5BaseView(Context context, int webViewType) {
        super(context);
        init(context, null, webViewType);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context, attrs, -1);
    }

    /**
     * The layout must be inflated before initTipsView and setupWebView look up their child views,
     * and useCache must be read before setupWebView passes it to WebViewManager.
     */
    private void init(Context context, AttributeSet attrs, int webViewType) {
        // overScrollBy allows no over-scroll distance under OVER_SCROLL_NEVER, so the pull-down
        // effect depends on this mode.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.ona_layout_html5_view, this);
        initTipsView();
        boolean isLocalPackage = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.H5BaseView);
            // Index 0 is the local-package flag and index 1 the cache flag; a missing cache
            // attribute keeps the default of true.
            isLocalPackage = typedArray.getBoolean(0, false);
            useCache = typedArray.getBoolean(1, useCache);
            typedArray.recycle();
        }
        setupWebView(isLocalPackage, webViewType == -1 ? getWebViewType() : webViewType);
        overScrollMaxDistance = (int) (200.0f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Used when the constructor gets no explicit type; subclasses override it to choose another
     * WebViewManager type.
     */
    protected int getWebViewType() {
        return 1;
    }

    private void setupWebView(boolean isLocalPackage, int webViewType) {
        webViewLayout = (ViewGroup) findViewById(R.id.webview_layout);
        webViewManager = new WebViewManager(
                getContext(),
                webViewType,
                useCache,
                userAgent,
                isLocalPackage);
        webViewManager.setOverScrollListener(this);
        webViewLayout.addView(webViewManager.getWebView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webViewLayout.setBackgroundColor(Color.WHITE);
        // Keeps the tips view hidden until a load-started message arrives.
        showLoadingView(false);

        // A logged-out user starts without session cookies left from an earlier login.
        if(!LoginManager.getInstance().isLogined()){
            removeSessionCookies();
        }

        // The subclass hook runs inside the base constructor, after webViewManager exists but
        // before subclass field initializers have run.
        jsApiInterface = getJsApiInterface();
        // Both chrome clients get the same bridge name, JS API, handler and full-screen video
        // container, so the bridge is the same for either client.
        sysChromeClient = new SysWebChromeClient(getActivity(), "TenvideoJSBridge", jsApiInterface, handler, null);
        sysChromeClient.setVideoviewFullContainer((FrameLayout) findViewById(R.id.video_view_full));
        sysChromeClient.setWebview(webViewManager.getWebView());
        mttChromeClient = new MttWebChromeClient(getActivity(), "TenvideoJSBridge", jsApiInterface, handler, null);
        mttChromeClient.setVideoviewFullContainer((FrameLayout) findViewById(R.id.video_view_full));
        mttChromeClient.setWebview(webViewManager.getWebView());

        if (FeatureFlags.isDebug()) {
            ToastUtils.showToast("is X5 Core = " + mttChromeClient.hasX5Extension());
        }

        sysWebViewClient = new JsApiWebViewClient(handler, false, true);
        mttWebViewClient = new InterceptWebViewClient(handler, false, true);

        webViewManager.setWebViewClients(sysWebViewClient, mttWebViewClient);
        webViewManager.setWebChromeClients(sysChromeClient, mttChromeClient);
        // 1800 seconds is a 30-minute retry interval.
        TbsDownloader.setRetryIntervalInSeconds(MokaApplication.getInstance(), 1800);
    }

    /**
     * Falls back to the top activity of ActivityStack when the view was created with a
     * non-Activity context.
     */
    private Activity getActivity() {
        return getContext() instanceof Activity ? (Activity) getContext() : ActivityStack.getTopActivity();
    }

    public void setWebViewBackgroundColor(int color) {
        webViewLayout.setBackgroundColor(color);
        webViewManager.getWebView().setBackgroundColor(color);
    }

    private void initTipsView() {
        tipsView = (CommonTipsView) findViewById(R.id.tip_view);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tips view in either its loading or its error state posts the retry
                // message 6.
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * When needShowLoadingView is false the tips view is hidden whatever show says; showTips is
     * not affected by that flag.
     */
    public void showLoadingView(boolean show) {
        if (tipsView != null) {
            if (needShowLoadingView) {
                if (show) {
                    tipsView.setVisibility(VISIBLE);
                    tipsView.setLoading(true);
                } else {
                    tipsView.setVisibility(GONE);
                }
            } else {
                tipsView.setVisibility(GONE);
            }
        }
    }

    public void showTips(String msg, int resId) {
        if (tipsView != null) {
            tipsView.setVisibility(VISIBLE);
            tipsView.showError(msg, resId);
        }
    }

    /**
     * url must be non-null. The current load is stopped and the error flag cleared first, so an
     * error from the previous page does not carry over to this one.
     */
    public void loadUrl(String url) {
        this.url = url;
        isLocalUrl = url.startsWith("file:");
        webViewManager.stopLoading();
        networkError = false;
        webViewManager.loadUrl(url);
    }

    /**
     * When the view becomes visible while logged out, session cookies are removed before the JS
     * API is told state 2; the manager's onResume call does not depend on visible.
     */
    public void onVisibilityChanged(boolean visible) {
        if(visible && !LoginManager.getInstance().isLogined()){
            removeSessionCookies();
        }
        if (webViewManager != null && AppContext.supportsWebViewPause()) {
            webViewManager.onResume();
        }
        if (visible) {
            jsApiInterface.notifyActivityState(2);
        }
    }

    public void onResume() {
        if (webViewManager != null && AppContext.supportsWebViewPause()) {
            webViewManager.onPause();
        }
        if (jsApiInterface != null) {
            jsApiInterface.notifyActivityState(1);
        }
    }

    public void onPause() {
    }

    /**
     * Teardown loads about:blank and stops first, then drops all pending handler messages so none
     * reach a destroyed view. The web view is detached from its layout before the manager is freed
     * and destroyed. The JS API is released even if the manager is null.
     */
    public void destroy() {
        if (webViewManager != null) {
            webViewManager.loadUrl("about:blank");
            webViewManager.stopLoading();
            // useCache is read at this point, so setIsUserCache after construction changes this
            // cleanup but not how the manager was built.
            if (!useCache) {
                webViewManager.clearCache(true);
                webViewManager.clearHistory();
                clearWebDatabase();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            try {
                if (webViewLayout != null) {
                    webViewLayout.removeAllViews();
                }
            } catch (Exception e) {
                //ignore
            }
            webViewManager.removeAllViews();
            webViewManager.freeMemory();
            webViewManager.destroy();
        }

        if (jsApiInterface != null) {
            jsApiInterface.onDestroy();
        }
    }

    public void exitFullscreen() {
        // Only the system chrome client's custom full-screen view is checked here.
        if (sysChromeClient != null && sysChromeClient.inCustomView()) {
            sysChromeClient.hideCustomView();
        }
    }

    public String getUrl() {
        return webViewManager != null ? webViewManager.getUrl() : null;
    }

    /**
     * Records the URL and its local flag without loading anything; the retry message then sees a
     * non-empty URL.
     */
    public void setUrl(String url) {
        this.url = url;
        isLocalUrl = url.startsWith("file:");
    }

    public CommonTipsView getTipsView() {
        return tipsView;
    }

    public void setIsUserCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if (webViewManager != null) {
            webViewManager.setUserAgent(userAgent);
        }
    }

    protected abstract JsApiInterface getJsApiInterface();

    /**
     * The same flag goes to both web view clients.
     */
    public void setIsOutWeb(boolean isOutWeb) {
        if (sysWebViewClient != null) {
            sysWebViewClient.setInjectScript(isOutWeb);
        }
        if (mttWebViewClient != null) {
            mttWebViewClient.setInjectScript(isOutWeb);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        webViewManager.setDownloadListener(listener);
    }

    public void setHtmlLoadingListener(HtmlLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * 是否需要显示加载提示
     */
    public void setIsNeedShowLoadingView(boolean needShowLoadingView) {
        this.needShowLoadingView = needShowLoadingView;
    }

    private void clearWebDatabase() {
        // Deletes these two database files by name from the app's database directory.
        getContext().deleteDatabase("webview.db");
        getContext().deleteDatabase("webviewCache.db");
    }

    /**
     * 移除cookeie，不能逾期的那种
     */
    private void removeSessionCookies() {
        // Only the platform android.webkit cookie store is touched, and sync flushes the removal;
        // any exception is printed and ignored.
        if (webViewManager.getWebView() != null) {
            try {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(webViewManager.getWebView().getContext().getApplicationContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieSyncMngr.sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUploadHandler(JSApiBaseActivity.FileChooser fileChooser) {
        if (sysChromeClient != null) {
            sysChromeClient.setUploadHandler(fileChooser);
        }

        if (mttChromeClient != null) {
            mttChromeClient.setUploadHandler(fileChooser);
        }
    }

    public boolean canGoBack() {
        return webViewManager.canGoBack();
    }

    public void goBack() {
        webViewManager.goBack();
    }

    public void setNeedAutoPlay(boolean needAutoPlay) {
        if (webViewManager != null) {
            webViewManager.setMediaPlaybackRequiresGesture(needAutoPlay);
        }
    }

    public String getWebViewTitle() {
        return webViewManager == null ? "" : webViewManager.getTitle();
    }

    public WebViewManager getWebViewManager() {
        return webViewManager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records for each intercepted event whether it is a move; the over-scroll callbacks act
        // only during moves.
        isMoving = ev.getAction() == MotionEvent.ACTION_MOVE;
        // On ACTION_UP or ACTION_CANCEL after a pull, the container returns to 0 and overScrollY
        // is reset, so the next pull starts from zero.
        if (overScrollY < 0) { // 表示已经往下拉了，那么手指抬起的时候就要恢复了
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                scrollTo(0, 0);
                overScrollY = 0;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Reached through View.overScrollBy from the listener method below; it stores the clamped
     * position and scrolls the container there.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        if(isMoving) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            overScrollY = scrollY;
            scrollTo(scrollX, overScrollY);
        }
    }

    /**
     * WebViewManager callback: deltaY is halved as damping and passed to overScrollBy with
     * overScrollY as the current position and overScrollMaxDistance as the vertical limit.
     * Example: -7 becomes -3; -1 halves to 0, so the original -1 is used and the pull still moves.
     */
    @Override
    public void onOverScrolled(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if(isMoving) {
            int newDeltaY = (int) (deltaY * 0.5f); //一个简单的阻尼系数处理
            overScrollBy(deltaX, newDeltaY == 0 ? deltaY : newDeltaY,
                    scrollX, overScrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, overScrollMaxDistance, isTouchEvent);
        }
    }

    public void setIsLocalPackage(boolean isLocal) {
        if (sysWebViewClient != null) {
            sysWebViewClient.setInterceptEnabled(isLocal);
        }
        if (mttWebViewClient != null) {
            mttWebViewClient.setInterceptEnabled(isLocal);
        }
    }

    /**
     * Each callback receives the raw handler Message; onPageFinished also receives whether an
     * error was marked.
     */
    public interface HtmlLoadingListener {

        void onPageFinished(Message message, boolean hasNetworkError);

        void onPageLoadSuccess(Message message);

        void onPageLoadError(Message message);

        void onPageLoadStarted(Message message);

        void onProgressChanged(Message message);

        void onPageLoadFinished(Message message);

        void onMessageReceived(Message message);

        void onRetry(Message msg);
    }

    public void setPageNeedOverScroll(boolean isEnabled) {
        if (webViewManager != null) {
            webViewManager.setOverScrollEnabled(isEnabled);
        }
    }

    public int getWebViewCoreType() {
        return webViewManager != null ? webViewManager.getWebViewType() : 0;
    }

    public View getWebView() {
        return webViewManager != null ? webViewManager.getWebView() : null;
    }

    public void setWebChromeClientCallback(WebChromeClientCallback callback) {
        if (sysChromeClient != null) {
            sysChromeClient.setWebChromeClientCallback(callback);
        }
        if (mttChromeClient != null) {
            mttChromeClient.setWebChromeClientCallback(callback);
        }
    }

    public void setWebViewClientCallback(WebViewClientCallback callback) {
        if (sysWebViewClient != null) {
            sysWebViewClient.setCallback(callback);
        }
        if (mttWebViewClient != null) {
            mttWebViewClient.setCallback(callback);
        }
    }

    /**
     * Returns PageInfo.EMPTY rather than null when there is no manager.
     */
    public PageInfo getCurrentPageInfo() {
        return webViewManager != null ? webViewManager.getHistoryItem() : PageInfo.EMPTY;
    }

    /**
     * Applies focusability to this view, its web view layout and the manager together.
     */
    public void setWebViewFocusable(boolean focusable) {
        setFocusable(focusable);
        if (webViewLayout != null) {
            webViewLayout.setFocusable(focusable);
        }
        if (webViewManager != null) {
            webViewManager.setFocusable(focusable);
        }
    }

}
