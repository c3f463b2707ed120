// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: extra calls of the X5 core's web view. With no X5 core here, WebView.getX5WebViewExtension() is null.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
}
