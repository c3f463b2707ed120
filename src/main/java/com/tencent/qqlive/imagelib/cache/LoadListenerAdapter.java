/*
 * Empty cancel and failure callbacks, so subclasses need implement only onSuccess.
 */
package com.tencent.qqlive.imagelib.cache;

public abstract class LoadListenerAdapter implements LoadListener {

    @Override
    public void onFailure(String key) {

    }

    @Override
    public void onCancel(String key) {

    }
}
