package com.tencent.tmassistantsdk.notification.manager;

import com.tencent.tmassistantbase.network.NetworkInfo2;

/**
 * Told when the device gets, loses or changes its network.
 */
public interface NetworkChangeListener {
    void onNetworkConnected(NetworkInfo2 net);

    void onNetworkDisconnected(NetworkInfo2 net);

    void onNetworkSwitched(NetworkInfo2 from, NetworkInfo2 to);
}
