/*
 * An empty interface that holds an empty nested Callback interface.
 */
package com.tencent.moka.mediaplayer.api;

public interface ShouqApi {
    public interface Callback {
    }
}
