/*
 * Adds file picking for web pages to the JS-API chrome client by forwarding chooser requests to a
 * FileChooser handler. All three openFileChooser overloads route to the single-file chooser and
 * ignore acceptType and capture. onShowFileChooser routes to the multiple-file chooser. The
 * handler may be null or replaced later, and while it is null the overloads do nothing.
 */
package com.tencent.moka.jsapi.webclient.sys;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.moka.jsapi.activity.JSApiBaseActivity;
import com.tencent.moka.jsapi.api.JsApiInterface;

/**
 * 绑定了JsApiInterface的WebChromeClient
 * 附加了支持文件上传接口
 */
public class FileUploadInjectedChromeClient extends InjectedChromeClient {

    /**
     * Protected and reassignable, so subclasses and setUploadHandler can swap the handler between
     * requests.
     */
    protected JSApiBaseActivity.FileChooser uploadHandler;

    public FileUploadInjectedChromeClient(Activity activity, String jsApiName, JsApiInterface jsApiInterface, JSApiBaseActivity.FileChooser uploadHandler) {
        super(activity, jsApiName, jsApiInterface);
        this.uploadHandler = uploadHandler;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (uploadHandler != null) {
            uploadHandler.openSingleChooser(uploadMsg);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (uploadHandler != null) {
            uploadHandler.openSingleChooser(uploadMsg);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadHandler != null) {
            uploadHandler.openSingleChooser(uploadMsg);
        }
    }

    /**
     * Returning true tells the WebView this client owns filePathCallback; with no handler set,
     * false is returned so the callback is not claimed.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (uploadHandler != null) {
            uploadHandler.openMultipleChooser(filePathCallback);
            return true;
        }
        return false;
    }

    /**
     * A replacement handler affects only requests made after this call.
     */
    public void setUploadHandler(JSApiBaseActivity.FileChooser uploadHandler) {
        this.uploadHandler = uploadHandler;
    }
}
