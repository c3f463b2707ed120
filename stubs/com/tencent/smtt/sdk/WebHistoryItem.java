// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: one page of a web view's history.
package com.tencent.smtt.sdk;

public class WebHistoryItem {
    private final String url;
    private final String title;

    WebHistoryItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
