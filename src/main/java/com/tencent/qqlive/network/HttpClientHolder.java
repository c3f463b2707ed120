/*
 * Caches one OkHttpClient built by ClientFactory and drops it whenever ReceiverRegistry calls
 * register or registerPair. The next getClient then builds a fresh client with the proxy and
 * timeouts for the current network. Callers that already hold the old client keep using it.
 */
package com.tencent.qqlive.network;

import com.tencent.qqlive.utils.NetworkMonitor;
import com.tencent.qqlive.utils.ReceiverRegistry;

import okhttp3.OkHttpClient;

public class HttpClientHolder implements ReceiverRegistry.Registrable {

    private volatile OkHttpClient client;

    public HttpClientHolder() {
        ReceiverRegistry.getInstance().addRegistrable(this);
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = ClientFactory.createClient();
        }
        return client;
    }

    private synchronized void resetClient(){
        client = null;
    }

    @Override
    public void register(NetworkMonitor.NetworkState state) {
        resetClient();
    }

    @Override
    public void unregister(NetworkMonitor.NetworkState state) {

    }

    @Override
    public void registerPair(NetworkMonitor.NetworkState lastState, NetworkMonitor.NetworkState currentState) {
        resetClient();
    }
}
