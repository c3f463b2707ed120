/*
 * Declares StateListener, a callback carrying a scene ID and three flags.
 */
package com.tencent.moka.utils;

public class UtilCallbacks {
    public interface StateListener {
        void onStateChanged(int sceneID, boolean isScan, boolean hasBook, boolean canBook);
    }
}
