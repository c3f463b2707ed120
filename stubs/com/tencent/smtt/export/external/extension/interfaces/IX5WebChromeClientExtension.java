// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: the X5 core's extra chrome callbacks. No X5 core runs here, so nothing calls them.
package com.tencent.smtt.export.external.extension.interfaces;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;

import java.util.HashMap;

public interface IX5WebChromeClientExtension {
    void exitFullScreenFlash();

    void h5videoRequestFullScreen(String url);

    void h5videoExitFullScreen(String url);

    Context getApplicationContex();

    boolean onAddFavorite(IX5WebViewExtension webView, String url, String title, JsResult favoriteCallback);

    void onHitTestResultFinished(IX5WebViewExtension webView, IX5WebViewBase.HitTestResult result);

    void onHitTestResultForPluginFinished(IX5WebViewExtension webView, IX5WebViewBase.HitTestResult result, Bundle bundle);

    void onAllMetaDataFinished(IX5WebViewExtension webView, HashMap<String, String> metaData);

    void onBackforwardFinished(int step);

    void onX5ReadModeAvailableChecked(HashMap<String, String> map);

    void onPromptScaleSaved(IX5WebViewExtension webView);

    void onPromptNotScalable(IX5WebViewExtension webView);

    void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);

    void requestFullScreenFlash();

    View getVideoLoadingProgressView();

    void onPrintPage();

    void onColorModeChanged(long mode);

    boolean onPermissionRequest(String origin, long resources, MediaAccessPermissionsCallback callback);

    void addFlashView(View view, ViewGroup.LayoutParams params);

    void jsRequestFullScreen();

    void jsExitFullScreen();

    boolean onSavePassword(String host, String username, String password, boolean isReplace, Message message);

    boolean onSavePassword(ValueCallback<String> callback, String schemePlusHost, String username, String password,
                           String nameElement, String passwordElement, boolean isReplace);

    void onPrepareX5ReadPageDataFinished(IX5WebViewExtension webView, HashMap<String, String> docData);

    void acquireWakeLock();

    void releaseWakeLock();

    Object getX5WebChromeClientInstance();

    boolean onPageNotResponding(Runnable runnable);

    Object onMiscCallBack(String method, Bundle data);
}
