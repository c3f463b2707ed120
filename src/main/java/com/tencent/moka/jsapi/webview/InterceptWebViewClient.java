/*
 * WebViewClient for the X5 SDK that turns page events into Handler messages and can serve some
 * requests itself. Page start, finish and error post codes 2, 1 and 3 with the URL. Navigation
 * posts code 12, 4 or 10 unless the callback lets default handling run. When interception is
 * enabled and the system core is in use, GET requests to hosts ending in .video.example are
 * fetched with Apache HttpClient, with cookies copied both ways through CookieManager.
 */
package com.tencent.moka.jsapi.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.tencent.moka.jsapi.web.WebUtils;
import com.tencent.moka.jsapi.webclient.callback.WebViewClientCallback;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class InterceptWebViewClient extends WebViewClient {

    /**
     * False by default, so shouldInterceptRequest serves nothing itself until
     * setInterceptEnabled(true) is called.
     */
    private boolean interceptEnabled;
    /**
     * Optional; when it is null, SSL errors get the default handling and every navigation is
     * posted to the handler.
     */
    private WebViewClientCallback callback;
    /**
     * Receives all page and navigation messages; it is dereferenced without a null check, so it
     * must be non-null before any page event.
     */
    private Handler handler = null;
    /**
     * Selects message code 12 when true or 4 when false for navigation URLs that pass validation.
     */
    private boolean openInApp = true;
    /**
     * When true, onPageFinished appends a script tag to the body of the loaded page.
     */
    private boolean injectScript=false;

    public InterceptWebViewClient(Handler handler, boolean scriptInjectMode, boolean openInApp) {
        this.injectScript=scriptInjectMode;
        this.handler = handler;
        this.openInApp = openInApp;
    }
    /**
     * The callback gets the first chance at an SSL error; the base class handles it only when
     * there is no callback or the callback returns false.
     */
    @Override
    public void onReceivedSslError(WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
        boolean result = false;
        if (callback != null) {
            result = callback.onReceivedSslError(view, sslErrorHandler, sslError);
        }
        if (!result) {
            super.onReceivedSslError(view, sslErrorHandler, sslError);
        }
    }

    /**
     * Injection runs after the base call and before the finish message is posted.
     */
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (injectScript) {
            String js = "javascript:" + "var newscript = document.createElement(\"script\"); newscript.src = \"https://static.video.example/wap/js/video/Embed.js\"; document.body.appendChild(newscript);";

            WebUtils.executeScript(view, js);
            MokaLog.debug("QQliveWebViewClient", "This is out web, injected javascript file Embed.js");
        }
        // 1: 页面加载完成
        Message msg = handler.obtainMessage(1);
        msg.obj = url;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onPageFinished:" + url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // 2: 页面开始加载
        Message msg = handler.obtainMessage(2);
        msg.obj = url;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onPageStarted:" + url);
    }

    public void onReceivedError(WebView webView, int errCode, String description, String failingUrl) {
        super.onReceivedError(webView, errCode, description, failingUrl);
        // 3: 页面加载出错
        Message msg = handler.obtainMessage(3);
        msg.arg1 = errCode;
        msg.obj = failingUrl;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onReceivedError-errCode:" + errCode + "  description:" + description + "  failingUrl:" + failingUrl);
    }

    /**
     * Returns true, so the WebView does not load the URL itself, whenever a message is posted,
     * which happens when there is no callback or the callback returns true. Example: with
     * openInApp true, a URL accepted by AppUtils.isValidUrl is posted as 12 and a rejected one as
     * 10.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MokaLog.debug("QQliveWebViewClient", "shouldOverrideUrlLoading:" + url);

        boolean result = false;
        if (callback == null || callback.shouldInteruptDefaultOverrideUrlLoading(url)) {
            Message msg = handler.obtainMessage();
            msg.obj = url;
            if (AppUtils.isValidUrl(url)) {
                if (openInApp)
                    msg.what = 12;
                else
                    msg.what = 4;
            } else {
                msg.what = 10;
            }
            msg.sendToTarget();
            result = true;
        } else {
            // The callback returned false, so the base class decides.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    /**
     * Read in onPageFinished, so a change applies from the next finished page.
     */
    public void setInjectScript(boolean injectScript) {
        this.injectScript = injectScript;
    }


    /**
     * Returns null, letting the WebView load the resource itself, when shouldIntercept declines,
     * the status falls outside 200–299, or any exception occurs. Otherwise it returns the body
     * stream with the parsed type and charset.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        logResource(request);
        WebResourceResponse response = null;
        if(shouldIntercept(view, request)){
            Uri uri = request.getUrl();
            try {
                MokaLog.debug("QQliveWebViewClient",  "shouldInterceptRequest url:" + uri.toString());
                org.apache.http.client.methods.HttpGet get=new org.apache.http.client.methods.HttpGet(uri.toString());
                // Sends the WebView's stored cookies for this URL, so the server sees the same
                // session as a normal page load would.
                get.addHeader("Cookie", CookieManager.getInstance().getCookie(uri.toString()));
                org.apache.http.params.HttpParams httpParams =
                        new org.apache.http.params.BasicHttpParams();
                org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
                        httpParams, 3000);//设置请求超时3000ms
                org.apache.http.params.HttpConnectionParams.setSoTimeout(
                        httpParams,  5000);//设置请求超时socket时间5000ms
                // A new DefaultHttpClient is built for each intercepted request.
                org.apache.http.HttpResponse webResponse = new org.apache.http.impl.client.DefaultHttpClient(httpParams).execute(get);
                int statusCode = webResponse.getStatusLine().getStatusCode();
                if (statusCode < 200 || statusCode >= 300) {
                    return null;
                }
                // The stream is passed to WebResourceResponse unread, and the WebView consumes it.
                InputStream in = webResponse.getEntity().getContent();
                // Each Set-Cookie header is stored under the request URL on its own, and a failure
                // on one does not stop the rest.
                org.apache.http.Header[] cookieheads=webResponse.getHeaders("Set-Cookie");
                if(cookieheads!=null){
                    for(org.apache.http.Header cookieHead:cookieheads){
                        try{
                            CookieManager.getInstance().setCookie(uri.toString(),cookieHead.getValue());
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                //解析文档类型
                String contentType = "";
                String charset = null;
                org.apache.http.Header headContentType = webResponse.getEntity().getContentType();
                // Without a Content-Type header, the type stays empty and the charset null.
                if (headContentType != null) {
                    // Example: "text/html; charset=utf-8" splits into "text/html" and
                    // "charset=utf-8", which gives type text/html and charset utf-8; "text/html"
                    // alone leaves the charset null.
                    String[] values = headContentType.getValue().split(";");
                    if (values.length > 0) {
                        contentType = values[0].trim();
                    }

                    if (values.length > 1) {
                        // Only the second segment is read, and a segment without '=' leaves the
                        // charset null.
                        String[] temp = values[1].trim().split("=");
                        if (temp.length > 1)
                            charset = temp[1];
                    }
                }

                response = new WebResourceResponse(contentType, charset, in);
            } catch (IOException e) {
                e.printStackTrace();
                MokaLog.logError("QQliveWebViewClient", "shouldInterceptRequest", e);
            } catch (Exception e){
                e.printStackTrace();
                MokaLog.logError("QQliveWebViewClient", "shouldInterceptRequest", e);
            }

        }
        return response;
    }


    /**
     * Besides the core check, which a null view also passes, interception needs the network to be
     * available, interception enabled, a non-null GET request, a non-file scheme and a matching
     * host.
     */
    private boolean shouldIntercept(WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        boolean shouldIntercept = false;
        if (view == null ||
                view.getX5WebViewExtension() == null) { // 仅在非X5内核时拦截
            if (AppContext.isNetworkAvailable() && interceptEnabled && request != null && "GET".equals(request.getMethod())) {
                Uri uri = request.getUrl();
                if (uri != null && !TextUtils.equals(uri.getScheme(), "file")) {
                    String host = uri.getHost();
                    // m.video.example matches, but video.example itself does not, because the
                    // suffix includes the leading dot.
                    if (host != null && host.endsWith(".video.example"))
                        shouldIntercept = true;
                }
            }
        }
        return shouldIntercept;
    }

    /**
     * Checked on each request, so the change applies to the next resource the WebView requests.
     */
    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    /**
     * Logs only requests whose path ends in .js or .css; every other resource goes unlogged.
     */
    private void logResource(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path) && (path.endsWith(".js") || path.endsWith(".css")))
                    MokaLog.debug("QQliveWebViewClient",  "resource url: " + uri.getHost() + "/" + path);
            }
        }
    }


    /**
     * Each callback method reads the current value, so a replacement takes effect on the next
     * event.
     */
    public void setCallback(WebViewClientCallback clientCallback) {
        callback = clientCallback;
    }

}
