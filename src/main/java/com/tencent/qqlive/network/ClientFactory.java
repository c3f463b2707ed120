/*
 * Builds the OkHttpClient used for HTTP requests to suit the current network. createClient sets a
 * connection pool, then applies configureProxy, configureTimeouts and configureRetry to one
 * builder before building it. The proxy and timeouts are read from network state at build time, so
 * a client keeps them until a new one is created. Retries come from an application interceptor,
 * and OkHttp's own connection-failure retry is switched off.
 */
package com.tencent.qqlive.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.tencent.qqlive.utils.NetworkState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ClientFactory {

    /**
     * Number of extra attempts after the first one; with 3, a request that keeps failing with
     * IOException is tried 4 times in total.
     */
    private static int MAX_RETRIES = 3;

    public static OkHttpClient createClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Keeps up to 50 idle connections, each evicted after 30 seconds unused.
        clientBuilder.connectionPool(new ConnectionPool(50, 30, TimeUnit.SECONDS));
        configureProxy(clientBuilder);
        configureTimeouts(clientBuilder);
        configureRetry(clientBuilder);
        return clientBuilder.build();
    }

    public static void configureProxy(OkHttpClient.Builder clientBuilder) {
        boolean canReadNetwork = false;
        try {
            // Reading the active network needs ACCESS_NETWORK_STATE; without it, or if the check
            // throws, no proxy is set and the client connects directly.
            int hasPermission = RouteBridge.getAppContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                // 有权限
                canReadNetwork = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            canReadNetwork = false;
        }

        if (canReadNetwork) {
            ConnectivityManager manager = (ConnectivityManager) RouteBridge.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            int type;
            try {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // ConnectivityManager.TYPE_MOBILE is 0, so when there is no active network or the
                // lookup throws, the type counts as mobile and the system proxy check below still
                // runs.
                type = info == null ? 0 : info.getType();
            } catch (Throwable throwable) {
                type = 0;
            }
            // the system proxy is only applied on mobile networks
            if (type != ConnectivityManager.TYPE_MOBILE) {
                return;
            }
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            // A proxy is set only when the system reports both a non-empty host and a positive
            // port; otherwise the builder keeps OkHttp's default.
            if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort));
                clientBuilder.proxy(proxy);
            }
        }
    }

    /**
     * Connect and other timeouts are Wi-Fi 5/10 s, 3G 10/20 s, and anything else 10/30 s. The
     * first value is the connect timeout, the second both the read and the write timeout.
     */
    public static void configureTimeouts(OkHttpClient.Builder clientBuilder) {
        int connTimeout = 10;
        int others = 10;
        // Wi-Fi is tested before 3G, and every branch replaces the initial 10/10 values.
        if (NetworkState.isWifi()) {
            connTimeout = 5;
            others = 10;
        } else if (NetworkState.is3G()) {
            connTimeout = 10;
            others = 20;
        } else {
            connTimeout = 10;
            others = 30;
        }
        clientBuilder.connectTimeout(connTimeout, TimeUnit.SECONDS);
        clientBuilder.readTimeout(others, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(others, TimeUnit.SECONDS);
    }

    private static void configureRetry(final OkHttpClient.Builder clientBuilder) {
        // OkHttp's built-in retry is turned off so it does not multiply the interceptor's attempts
        // below.
        clientBuilder.retryOnConnectionFailure(false);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = null;
                IOException e = null;
                Request request = chain.request();
                try {
                    response = chain.proceed(request);
                } catch (IOException ioe) {
                    e = ioe;
                    response = null;
                }
                RequestBody body = request.body();
                // Retries cover only IOException: a response with any status code, an error status
                // included, is returned as is without another try.
                if (body == null || body.contentLength() > 0) {
                    // requests whose body is empty or of unknown length are not retried
                    int tryCount = 0;
                    while (response == null && tryCount < MAX_RETRIES) {
                        tryCount++;
                        try {
                            response = chain.proceed(request);
                        } catch (IOException ioe) {
                            e = ioe;
                            response = null;
                        }
                    }
                }
                // A null response here means every attempt threw, and the last attempt's exception
                // is rethrown: if the first three attempts time out and the fourth is refused, the
                // refusal is thrown.
                if (response == null) {
                    if (e != null) {
                        throw e;
                    } else {
                        throw new IOException(e);
                    }
                }
                return response;
            }
        });
    }
}
