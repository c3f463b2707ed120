// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: told when a page starts a download.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
