/*
 * Builds the downloader's HTTP client with 15-second connect and read timeouts, and offers two
 * resets: dropping pooled connections and forgetting cookies and credentials.
 */
package com.tencent.tmassistantsdk.notification.protocol;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client the thumbnail downloader uses, and its reset after a network change.
 */
public class HttpClientFactory {
    public static DefaultHttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        return new DefaultHttpClient(params);
    }

    public static void closeConnections(DefaultHttpClient client) {
        client.getConnectionManager().closeExpiredConnections();
        // An idle time of 0 ms closes every idle pooled connection, not only expired ones, so the
        // next request opens a fresh socket.
        client.getConnectionManager().closeIdleConnections(0, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void clearState(DefaultHttpClient client) {
        client.getCookieStore().clear();
        client.getCredentialsProvider().clear();
    }
}
