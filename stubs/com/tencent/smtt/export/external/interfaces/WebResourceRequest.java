// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: a request the page makes.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    String getMethod();
}
