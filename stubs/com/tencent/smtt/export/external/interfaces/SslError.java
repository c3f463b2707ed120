// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();
}
