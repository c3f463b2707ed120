/*
 * Relays WebView page events to a Handler as Messages, with a fixed `what` code and the URL in
 * `obj`: start, finish, load error and navigation. An optional WebViewClientCallback can take over
 * SSL errors and decides whether a navigation goes to the handler or to the default WebView
 * handling. When interception is switched on, matching GET requests are fetched again with the
 * Apache HTTP client. That fetch carries the WebView's cookies and writes response cookies back
 * into CookieManager. When injection is on, a script tag is added after each finished page. The
 * handler comes only from the constructor and the page and navigation paths dereference it, so it
 * must be non-null.
 */
package com.tencent.moka.jsapi.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.moka.jsapi.web.WebUtils;
import com.tencent.moka.jsapi.webclient.callback.WebViewClientCallback;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.AppContext;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class JsApiWebViewClient extends WebViewClient {

    /**
     * Target of every lifecycle and navigation Message sent by this client.
     */
    private Handler handler = null;

    /**
     * Optional; while null, SSL errors get the default handling and every navigation is routed to
     * the handler.
     */
    private WebViewClientCallback callback;

    /**
     * Chooses `what`=12 instead of 4 for valid URLs in shouldOverrideUrlLoading.
     */
    private boolean useAltMessageCode = true;

    /**
     * Read on every onPageFinished, so a change through setInjectScript applies from the next
     * finished page.
     */
    private boolean injectScript = false;

    public void setInjectScript(boolean injectScript) {
        this.injectScript = injectScript;
    }

    /**
     * Defaults to false, so no request is fetched here until setInterceptEnabled(true) is called.
     */
    private boolean interceptEnabled;

    public JsApiWebViewClient(Handler handler, boolean injectScript, boolean useAltMessageCode) {
        super();
        this.injectScript = injectScript;
        this.handler = handler;
        this.useAltMessageCode = useAltMessageCode;
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
        // The callback returns true when it has dealt with the error itself; otherwise the
        // WebViewClient default runs, which cancels the load.
        if (!(null != callback && callback.onReceivedSslError(webview, handler, error))) {
            super.onReceivedSslError(webview, handler, error);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (injectScript) {
            // Builds a script element for Embed.js and appends it to the page body; the
            // javascript: prefix lets WebUtils.executeScript2 run it in the loaded page.
            final String embed = "var newscript = document.createElement(\"script\");"
                    + " newscript.src = \"https://static.video.example/js/Embed.js\";"
                    + " document.body.appendChild(newscript);";
            String inject = "javascript:" + embed;
            WebUtils.executeScript2(view, inject);
            MokaLog.debug("QQliveWebViewClient", "This is out web, injected javascript file Embed.js");
        }
        // page finished
        Message msg = handler.obtainMessage(1);
        msg.obj = url;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onPageFinished:" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // page started
        Message msg = handler.obtainMessage(2);
        msg.obj = url;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onPageStarted:" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // load error
        Message msg = handler.obtainMessage(3);
        msg.arg1 = errorCode;
        msg.obj = failingUrl;
        msg.sendToTarget();
        MokaLog.debug("QQliveWebViewClient", "onReceivedError-errCode:" + errorCode + "  description:" + description + "  failingUrl:"
                + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MokaLog.debug("QQliveWebViewClient", "shouldOverrideUrlLoading:" + url);
        boolean ret = false;
        // The URL goes to the handler when there is no callback or the callback asks to interrupt.
        // Returning true then stops the WebView from loading it. For a valid URL with
        // useAltMessageCode true, `what` is 12; an invalid URL gives 10 whatever the flag.
        if (null == callback || callback.shouldInteruptDefaultOverrideUrlLoading(url)) {
            Message msg = handler.obtainMessage();
            msg.obj = url;

            if (AppUtils.isValidUrl(url)) {
                if (useAltMessageCode) {
                    msg.what = 12;
                } else {
                    msg.what = 4;
                }
            } else {
                msg.what = 10;
            }

            msg.sendToTarget();
            ret = true;
        } else {
            // Otherwise the WebView's default decision applies.
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Runs for every request, before and regardless of the intercept check.
        logResourceUrl(request);
        if (shouldIntercept(request)) {
            Uri uri = request.getUrl();
            MokaLog.debug("QQliveWebViewClient", "shouldInterceptRequest url:" + uri.toString());
            try {
                HttpGet get = new HttpGet(uri.toString());
                // Sends the WebView's stored cookies for this URL so the fetch shares the page's
                // session.
                String existsCookies = CookieManager.getInstance().getCookie(uri.toString());
                get.addHeader("Cookie", existsCookies);

                BasicHttpParams httpParameters = new BasicHttpParams();
                // 3 s to connect and 5 s to wait for data, per request.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                // A non-2xx reply returns null, which lets the WebView load the resource itself.
                if (statusCode < 200 || statusCode >= 300) {
                    return null;
                }
                // The stream is passed unread to the WebResourceResponse, which the WebView
                // consumes.
                InputStream is = response.getEntity().getContent();

                // Each Set-Cookie is stored back so later WebView requests see it; a failure on
                // one cookie is caught so the rest and the response still go through.
                Header[] setCookies = response.getHeaders("Set-Cookie");
                if (setCookies != null) {
                    for (Header setCookie : setCookies) {
                        try {
                            CookieManager.getInstance().setCookie(uri.toString(), setCookie.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Header ctype = response.getEntity().getContentType();
                String encoding = null;
                String mimeType = "";
                if (ctype != null) {
                    // Example: "text/html; charset=utf-8" gives mimeType "text/html" and encoding
                    // "utf-8". Without a Content-Type, mimeType stays empty and encoding null.
                    String[] ctypes = ctype.getValue().split(";");
                    if (ctypes.length > 0) {
                        mimeType = ctypes[0].trim();
                    }

                    if (ctypes.length > 1) {
                        String[] cset = ctypes[1].trim().split("=");
                        if (cset.length > 1) {
                            encoding = cset[1];
                        }

                    }
                }

                return new WebResourceResponse(mimeType, encoding, is);
            } catch (Exception e) {
                e.printStackTrace();
                MokaLog.logError("QQliveWebViewClient", "shouldInterceptRequest", e);
            }
        }
        return null;
    }

    // only non-file GET requests to the own domain are fetched here
    private boolean shouldIntercept(WebResourceRequest request) {
        // The app-wide AppContext flag and interceptEnabled both gate before any request checks.
        // The host test is a suffix match: "m.video.example" passes, while the bare
        // "video.example" does not.
        if (!AppContext.isEnabled())
            return false;
        if (!interceptEnabled)
            return false;
        if (request == null)
            return false;
        if (!"GET".equals(request.getMethod()))
            return false;
        Uri uri = request.getUrl();
        if (uri == null)
            return false;
        if (TextUtils.equals(uri.getScheme(), "file"))
            return false;
        String host = uri.getHost();
        return host != null && host.endsWith(".video.example");
    }

    public void setInterceptEnabled(boolean enable) {
        interceptEnabled = enable;
    }

    /**
     * Logs only request paths ending in .js or .css, for debugging resource loads.
     */
    private void logResourceUrl(WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path))
                    if (path.endsWith(".js") || path.endsWith(".css")) {
                        MokaLog.debug("QQliveWebViewClient", "resource url: " + uri.getHost() + "/" + path);
                    }
            }
        }
    }

    /**
     * Read on every SSL error and navigation, so it can be set or replaced at any time.
     */
    public void setCallback(WebViewClientCallback callback) {
        this.callback = callback;
    }
}
