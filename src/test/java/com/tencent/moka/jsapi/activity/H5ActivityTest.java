/*
 * Opens H5Activity on a page after logging in, then works on the Android WebView that sits as the
 * first child inside H5View. Three behaviours are checked: the page is loaded with the login
 * cookie set, a failed load shows the error tip, and a JS bridge message sent through prompt() is
 * answered and adds a share button. Login runs in setUp before the activity is built. The tests
 * call the web view's WebViewClient and WebChromeClient directly through ShadowWebView, then idle
 * the main looper so that work posted to the main thread runs before the assertions.
 */
package com.tencent.moka.jsapi.activity;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tencent.moka.R;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.jsapi.view.H5View;
import com.tencent.moka.view.tipsview.CommonTipsView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

/**
 * An H5 page in H5Activity on the X5 stand-in (Android's own WebView underneath): login cookies, the error tip,
 * and a call of the page's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    private static final String PAGE = "http://qq.com/h5/page.html";
    private H5Activity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
        // The page URL is passed URL-encoded as the url query parameter of the actionUrl extra,
        // together with a title parameter.
        Intent intent = new Intent().putExtra("actionUrl",
                "txeditor://video.example/H5Page?url=" + Uri.encode(PAGE) + "&title=Page");
        activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        H5View h5View = activity.findViewById(R.id.h5_web_view);
        // getWebView returns a container ViewGroup; its first child is the WebView that the shadow
        // calls in the tests operate on.
        webView = (WebView) ((ViewGroup) h5View.getWebView()).getChildAt(0);
    }

    /** The answer object of a prompt(), as the web view makes it. */
    private static JsPromptResult promptResult() throws Exception {
        // JsPromptResult has no public constructor, so one is built by reflection around a dynamic
        // proxy of the hidden JsResult.ResultReceiver interface; every method of the proxy returns
        // null, so confirming or cancelling the result does nothing.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> null);
        Constructor<JsPromptResult> constructor = JsPromptResult.class.getDeclaredConstructor(receiverType);
        constructor.setAccessible(true);
        return constructor.newInstance(receiver);
    }

    @Test
    public void pageLoadsWithTheLoginCookies() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        // The cookie string is also the assertion message, so a failure shows what was actually
        // set.
        assertTrue(cookies, cookies.contains("vuserid=10001"));
    }

    @Test
    public void failedLoadShowsTheErrorTip() {
        ShadowWebView web = shadowOf(webView);
        // Replays a failed load in the order a web view reports it: page started, an error with
        // code -2 and a host-lookup description, then a finish on about:blank.
        web.getWebViewClient().onPageStarted(webView, PAGE, null);
        web.getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);
        web.getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();

        CommonTipsView tips = activity.findViewById(R.id.tip_view);
        assertTrue(tips.isErrorShown());
    }

    @Test
    public void jsCallIsAnsweredAndAddsTheShareButton() throws Exception {
        // The prompt text is the bridge prefix followed by a JSON request with method
        // setShareInfo, a callbackId and params; a true return means the bridge took the message.
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE,
                "TenvideoJSBridge:{\"method\":\"setShareInfo\",\"callbackId\":\"cb1\","
                        + "\"params\":{\"title\":\"A page\",\"url\":\"" + PAGE + "\"}}", "", promptResult());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handled);
        String reply = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply is JavaScript that calls the bridge's handler function on the page.
        assertTrue(reply, reply.contains("TenvideoJSBridge._handleMessageFromQQLive("));
        // The reply must carry back the request's callbackId cb1 with errCode 0.
        assertTrue(reply, reply.contains("\"callbackId\":\"cb1\",\"errCode\":0"));
        ViewGroup actions = activity.findViewById(R.id.title_bar_action_layout);
        // Handling setShareInfo must add exactly one view to the title bar's action layout.
        assertEquals(1, actions.getChildCount());
    }
}
