/*
 * An empty interface that declares no methods to implement.
 */
package com.tencent.moka.mediaplayer.api.callback;

public interface PlayerCallback {}
