/*
 * Surface lifecycle hooks for a display: size changes, creation, destruction and release.
 */
package com.tencent.moka.mediaplayer.composition.api;

public interface DisplayControl {
    void onSizeChanged(int w, int h);
    void onSurfaceCreated();
    void onSurfaceDestroyed();
    void release();
}
