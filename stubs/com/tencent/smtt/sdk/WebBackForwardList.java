// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: a web view's history.
package com.tencent.smtt.sdk;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public WebHistoryItem getCurrentItem() {
        android.webkit.WebHistoryItem item = list != null ? list.getCurrentItem() : null;
        return item != null ? new WebHistoryItem(item.getUrl(), item.getTitle()) : null;
    }
}
