// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: the X5 core's web view (absent here).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebViewBase {
    class HitTestResult {
        private String data;

        public String getData() {
            return data;
        }
    }
}
