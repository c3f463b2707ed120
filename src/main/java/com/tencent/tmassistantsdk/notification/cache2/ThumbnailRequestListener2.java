/*
 * Callbacks from ThumbnailRequest.finishRequest: onCompleted for state 0, onFailed for state 2.
 */
package com.tencent.tmassistantsdk.notification.cache2;

public interface ThumbnailRequestListener2 {

    void onCompleted(ThumbnailRequest request);

    void onFailed(ThumbnailRequest request);
}
