/*
 * Keeps one lazily created DefaultHttpClient behind the holder's lock. resetClient closes the
 * connections and clears the state of the existing client while keeping the same instance, or
 * creates a client if none exists yet.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import org.apache.http.impl.client.DefaultHttpClient;

import com.tencent.tmassistantsdk.notification.protocol.HttpClientFactory;

public class HttpClientHolder {
	private DefaultHttpClient client;

	public synchronized DefaultHttpClient getClient() {
		if (client == null) {
			client = HttpClientFactory.createClient();
		}
		return client;
	}

	public synchronized void resetClient() {
		if (client != null) {
			HttpClientFactory.closeConnections(client);
			HttpClientFactory.clearState(client);
		} else
			client = HttpClientFactory.createClient();
	}
}
