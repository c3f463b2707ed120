// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: the user's answer to a page's dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
