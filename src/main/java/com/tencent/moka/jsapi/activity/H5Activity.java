/*
 * Concrete H5 screen that provides the layout and sets up the H5View from it. The base class's
 * onCreate calls getLayoutId3 and then initWebView. When the page later reports its metadata
 * through onResult, a single share action is added to the title bar. That action copies the
 * metadata into a ShareItem and passes it to ShareManager.
 */
package com.tencent.moka.jsapi.activity;

import android.os.Bundle;

import com.tencent.moka.R;
import com.tencent.moka.jsapi.view.H5View;
import com.tencent.moka.jsapi.webview.JsCallback;
import com.tencent.moka.jsapi.webview.WebPageInfo;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.share.ShareManager;
import com.tencent.moka.view.BaseActionTitleBar;

import java.util.Collections;

public class H5Activity extends H5BaseActivity implements JsCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId3() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initWebView() {
        // The base class calls this from initViews after setContentView, so the lookup finds the
        // view from R.layout.activity_h5. If the view is absent, webView stays null and the base
        // class skips every webView call.
        H5View view = (H5View) findViewById(R.id.h5_web_view);
        if (view != null) {
            view.setIsUserCache(true);
            // userAgent and fileChooser are already set by the time this runs: parseIntent fills
            // userAgent, and JSApiBaseActivity.onCreate creates fileChooser before the base class
            // reaches initViews.
            view.setUserAgent(userAgent);
            view.setUploadHandler(fileChooser);
            view.setHtmlLoadingListener(this);
            view.setNeedAutoPlay(false);
            view.setPageNeedOverScroll(true);
            view.setIsNeedShowLoadingView(true);
            view.setJsApiListener(this);
            webView = view;
        }
    }

    @Override
    public void onResult(final WebPageInfo info) {

        // Replaces any actions on the title bar with exactly one share button.
        // H5BaseActivity.onMessageReceived clears this list again when it loads a new URL.
        titleBar.setActionList(Collections.singletonList(new BaseActionTitleBar.ActionItem(R.drawable.nav_icon_share, new BaseActionTitleBar.OnActionClickListener() {
            @Override
            public void onActionClick() {
                // The fields are read at click time from the WebPageInfo captured by this onResult
                // call. The key becomes shareContent and the source becomes shareImgUrl.
                ShareItem item = new ShareItem();
                item.shareTitle = info.getTitle();
                item.shareSubtitle = info.getSummary();
                item.shareContent = info.getKey();
                item.shareImgUrl = info.getSource();
                item.shareUrl = info.getUrl();
                ShareManager.getInstance().share(H5Activity.this, item, 102, "", 4, null);
            }
        })));

    }

}
