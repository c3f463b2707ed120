/*
 * Delivers a result code and message together with a click listener.
 */
package com.tencent.moka.onaview.model;

public interface ViewCallback {
    void onResult(ViewClickListener listener, int errorCode, String msg);
}
