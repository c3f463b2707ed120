/*
 * Base activity for pages shown in an H5BaseView. onCreate reads an "actionUrl" intent extra whose
 * path must be H5Page, builds the views through the subclass hooks getLayoutId3 and initWebView,
 * and then loads the URL. Loading callbacks from the web view keep the title bar current, and back
 * navigation walks web history before leaving the activity. url keeps the first page and
 * currentUrl follows navigation, so the close button appears once the user leaves the start page.
 * Links reported by onPageLoadFinished go to ActionManager for the txeditor scheme and to an
 * ACTION_VIEW intent otherwise.
 */
package com.tencent.moka.jsapi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.jsapi.view.H5BaseView;
import com.tencent.moka.jsapi.view.H5TitleBar;
import com.tencent.moka.jsapi.web.PageInfo;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;

import java.util.HashMap;

public abstract class H5BaseActivity extends JSApiBaseActivity implements H5BaseView.HtmlLoadingListener, H5TitleBar.TitleBarListener {

    protected H5TitleBar titleBar;

    protected Handler handler;
    protected H5BaseView webView;
    /**
     * Set only in parseIntent, so it stays the start page. currentUrl is updated on every
     * navigation the activity sees.
     */
    protected String url;
    protected String currentUrl;
    protected String title;
    protected String userAgent;

    /**
     * Set in onPause, then read and cleared in onResume, so onVisibilityChanged gets true only for
     * a resume that follows a pause.
     */
    private boolean paused = false;

    /**
     * Lets showCloseButtonIfNeeded make the close button visible at most once.
     */
    private boolean closeButtonShown = false;

    protected abstract int getLayoutId3();

    protected abstract void initWebView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a bad intent the activity finishes before initViews, so titleBar and webView stay
        // null. The null checks in onDestroy cover this case.
        if (!parseIntent()) {
            ToastUtils.showToast(getString(R.string.parameter_error));
            finish();
            return;
        }

        initViews();
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null) {
                    webView.exitFullscreen();
                } else {
                    onBackPressed();
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // paused is read before it is cleared, so the view learns whether this resume follows
            // a pause (true) or is the first resume after creation (false).
            webView.onVisibilityChanged(paused);
        }
        if (paused) {
            paused = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        if (handler != null) {
            // Removes any queued messages and callbacks so none of them run after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Example: an actionUrl whose path is H5Page, with params url=X and title=T, gives url =
     * currentUrl = X and title = T. Any other path, a null param map, or an empty url returns
     * false.
     */
    protected boolean parseIntent() {
        String actionUrl = getIntent().getStringExtra("actionUrl");
        if (TextUtils.isEmpty(actionUrl)) {
            return false;
        }

        String path = ActionManager.getPathFromUrl(actionUrl);
        if (!TextUtils.isEmpty(path) && path.equals("H5Page")) {
            HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);

            if (params == null) {
                return false;
            }

            url = params.get("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }


            currentUrl = url;

            title = params.get("title");

            // userAgent is not read from the intent here, so it becomes "default" unless a
            // subclass sets it first.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "default";
            }

            MokaLog.debug("H5BaseActivity", "initParam: userAgent = " + userAgent);

            return true;
        }


        return false;
    }

    protected void initViews() {
        disableSlideOut();
        // The layout must be inflated before the title bar and web view are looked up by id.
        setContentView(getLayoutId3());
        initTitleBar();
        initWebView();
    }

    protected void initTitleBar() {
        // The layout must contain h5_title_bar, because setListener is called without a null
        // check.
        titleBar = (H5TitleBar) findViewById(R.id.h5_title_bar);
        titleBar.setListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void onBackClick() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCloseClicked() {
        // Close skips web history and finishes directly.
        super.finish();
    }

    protected void goBack() {
        // Back first pops web history and only falls back to the activity's default handling when
        // there is none. After going back, the title and currentUrl are refreshed from the page
        // the view now reports.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            PageInfo pageInfo = webView.getCurrentPageInfo();
            setTitleText(pageInfo.title);
            currentUrl = pageInfo.url;
        } else {
            super.onBackPressed();
        }
    }

    protected void onProgressChanged(int newProgress) {
        // The title bar is refreshed only when progress reaches 100, and smaller values are
        // ignored. onPageFinished and onMessageReceived pass 100 directly to force a refresh.
        if (newProgress == 100 && titleBar != null && webView != null) {
            titleBar.setTitle(webView.getWebViewTitle());
        }
    }

    @Override
    public void onRetry(Message msg) {

    }

    @Override
    public void onPageLoadStarted(Message msg) {
        // msg.obj is cast to a String title. Null or empty leaves the current title unchanged.
        setTitleText((String) msg.obj);
    }

    @Override
    public void onPageFinished(Message msg, boolean loadedFromCache) {
        onProgressChanged(100);
    }

    @Override
    public void onPageLoadError(Message msg) {

    }

    @Override
    public void onPageLoadSuccess(Message msg) {

    }

    @Override
    public void onProgressChanged(Message msg) {
        onProgressChanged(msg.arg1);
    }

    @Override
    public void onMessageReceived(Message msg) {
        onProgressChanged(100);
        // A non-blank URL in msg.obj becomes the current page. It is loaded, title bar actions
        // such as a subclass's share button are removed, and the close button is shown if this URL
        // differs from the start URL.
        String url = (String) msg.obj;
        if (!AppUtils.isBlank((CharSequence) url)) {

            currentUrl = url;

            loadUrl(url);

            clearActionList();

            showCloseButtonIfNeeded();
        }
    }

    private void clearActionList() {
        if (titleBar != null) {
            titleBar.setActionList(null);
        }
    }

    @Override
    public void onPageLoadFinished(Message msg) {
        String url = (String) msg.obj;
        if (!AppUtils.isBlank((CharSequence) url)) {
            openUrl(url);
        }
    }

    private boolean isTxEditorUrl(String scheme) {
        return "txeditor".equals(scheme);
    }

    /**
     * currentUrl is set before the scheme check, so txEditorURL equals the url passed in. A
     * txeditor link becomes an Action for ActionManager, and any other scheme goes to the system
     * as ACTION_VIEW in a new task. Any exception, such as no activity handling the intent, is
     * logged and not rethrown.
     */
    private void openUrl(String url) {
        currentUrl = url;
        try {
            Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            if (isTxEditorUrl(scheme)) {
                final String txEditorURL = currentUrl;
                if (!TextUtils.isEmpty(txEditorURL)) {
                    Action action = new Action();
                    action.url = txEditorURL;
                    ActionManager.openAction(action, H5BaseActivity.this);
                }
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch (Throwable e) {
            MokaLog.logException("H5BaseActivity", e);
        }
    }

    private void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    private void showCloseButtonIfNeeded() {
        // Example: with start url A, a message carrying B differs from A, so the button is shown
        // and the flag is set. Later messages never reach setCloseVisible again.
        if (!closeButtonShown && !TextUtils.equals(url, currentUrl) && titleBar != null) {
            titleBar.setCloseVisible(true);
            closeButtonShown = true;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onPause();
        }
    }

    protected void loadUrl(String url) {
        MokaLog.debug("H5BaseActivity", "load url: " + url);
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Autoplay is turned off before every load, including the first one from onCreate.
            webView.setNeedAutoPlay(false);
            webView.loadUrl(url);
        }
    }
}
