/*
 * Process-wide monitor that turns network registry events into connected and disconnected
 * callbacks. The single instance is built lazily; it records the starting network state and
 * registers with ReceiverRegistry. Each registry callback re-queries the network, and listeners
 * hear about it only when the state differs from the recorded one.
 */
package com.tencent.moka.utils;

import com.tencent.qqlive.utils.CallbackList;
import com.tencent.qqlive.utils.NetworkMonitor;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.ReceiverRegistry;

public class NetworkStateMonitor implements ReceiverRegistry.Registrable {
    public interface NetworkStateCallback {
        void onNetworkDisconnected();
        void onNetworkConnected();
    }

    private static class InstanceHolder {
        private static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();
    }

    public static NetworkStateMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CallbackList<NetworkStateCallback> listeners;
    /**
     * Last known state, first read in the constructor; it changes only inside checkNetworkState.
     */
    private boolean isConnected;

    public void addListener(NetworkStateCallback listener) {
        listeners.register(listener);
    }

    public void removeListener(NetworkStateCallback listener) {
        listeners.unregister(listener);
    }

    private NetworkStateMonitor() {
        listeners = new CallbackList<>();
        isConnected = NetworkState.isNetworkActive();
        ReceiverRegistry.getInstance().addRegistrable(this);
    }

    @Override
    public void register(NetworkMonitor.NetworkState networkType) {
        checkNetworkState();
    }

    @Override
    public void unregister(NetworkMonitor.NetworkState networkType) {
        checkNetworkState();
    }

    @Override
    public void registerPair(NetworkMonitor.NetworkState previousType, NetworkMonitor.NetworkState currentType) {
        checkNetworkState();
    }

    /**
     * Synchronized, so overlapping events cannot both see the same old value and notify twice.
     * Starting connected, an event with no active network sends onNetworkDisconnected to each
     * listener; a second such event sends nothing.
     */
    private synchronized void checkNetworkState() {
        boolean isConnected = NetworkState.isNetworkActive();
        if (this.isConnected != isConnected) {
            this.isConnected = isConnected;
            listeners.startNotify(new CallbackList.Notifier<NetworkStateCallback>() {
                @Override
                public void onNotify(NetworkStateCallback callback) {
                    dispatch(callback);
                }

                public void dispatch(NetworkStateCallback listener) {
                    // Reads the field as it stands when each listener is notified, rather than the
                    // value captured when the change was detected.
                    if (NetworkStateMonitor.this.isConnected) {
                        listener.onNetworkConnected();
                    } else {
                        listener.onNetworkDisconnected();
                    }
                }
            });
        }
    }
}
