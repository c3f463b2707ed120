// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: decides on a page with a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
