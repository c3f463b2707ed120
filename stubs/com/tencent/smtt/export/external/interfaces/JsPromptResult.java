// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: the answer to a page's prompt().
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
