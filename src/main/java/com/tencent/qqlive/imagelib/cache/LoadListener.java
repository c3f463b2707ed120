/*
 * Callbacks ending one load: success with the result, or cancel or failure with the key.
 */
package com.tencent.qqlive.imagelib.cache;

public interface LoadListener {
    void onSuccess(ImageResult result);
    void onCancel(String key);
    void onFailure(String key);
}
