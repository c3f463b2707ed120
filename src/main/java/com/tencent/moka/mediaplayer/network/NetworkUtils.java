package com.tencent.moka.mediaplayer.network;

import com.tencent.moka.mediaplayer.util.NetworkUtil;

/** The network checks under the name the web views use: the same methods as util.NetworkUtil. */
public class NetworkUtils extends NetworkUtil {
}
