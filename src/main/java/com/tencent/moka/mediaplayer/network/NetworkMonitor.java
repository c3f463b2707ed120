package com.tencent.moka.mediaplayer.network;

import com.tencent.moka.mediaplayer.util.NetworkUtil;

/** The network type under the name the event reporter uses: the same methods as util.NetworkUtil. */
public class NetworkMonitor extends NetworkUtil {
}
