/*
 * Process-wide entry point that turns a URL and optional parameters into an HttpRequestTask, runs
 * it on an I/O thread from ThreadManager and passes the result to a ResponseListener. Every submit
 * path funnels into submitRequest with method 1, so parameters go on the URL. Clients come from
 * the shared HttpClientHolder, and requests keeps each task from submission until it has finished
 * running.
 */
package com.tencent.qqlive.network;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class HttpRequestManager {
    private static volatile HttpRequestManager instance;
    private HttpClientHolder clientHolder = new HttpClientHolder();
    protected SparseArray<PendingRequest> requests = new SparseArray<PendingRequest>();

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    private HttpRequestManager() {

    }

    public OkHttpClient getClient() {
        return clientHolder.getClient();
    }

    public int submit(String url, ResponseListener listener) {
        return submitDefault(url, listener);
    }

    public int submitDefault(String url, ResponseListener listener) {
        return submitWithParams(url, null, null, listener);
    }

    public int submitWithParams(String url, HashMap<String, String> params, RequestOptions options,
            ResponseListener listener) {
        // method 1: the parameters are appended to the url
        return submitRequest(1, url, params, options, listener);
    }

    private int submitRequest(int method, String url, HashMap<String, String> params,
            RequestOptions options, ResponseListener listener) {
        // Returns -1 and runs nothing when the URL is null or empty or there is no listener; any
        // other return value is the id the listener later receives as requestId.
        if (TextUtils.isEmpty(url) || listener == null) {
            return -1;
        }
        final int requestId = ProtocolManager.nextRequestId();
        final HttpRequestTask task = createTask(requestId, method, url, params, options);
        if (task == null) {
            return -1;
        }
        task.setListener(listener);
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.task = task;
        // Stored before posting, so the entry already exists by the time the task can run; it is
        // removed once the task has run, so the task and its listener are not kept.
        synchronized (requests) {
            requests.put(requestId, pendingRequest);
        }
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (requests) {
                        requests.remove(requestId);
                    }
                }
            }
        });
        return requestId;
    }

    private HttpRequestTask createTask(int requestId, int method, String url,
            HashMap<String, String> params, RequestOptions options) {
        HttpRequestTask task;
        if (options != null) {
            // newBuilder shares the cached client's connection pool and settings and changes only
            // SSL-redirect following and OkHttp's own connection retry; retry set to true turns
            // back on the retry that ClientFactory disables, on top of the interceptor.
            OkHttpClient clientForThisRequest = clientHolder.getClient()
                    .newBuilder()
                    .followSslRedirects(options.secure)
                    .retryOnConnectionFailure(options.retry)
                    .build();
            task = new HttpRequestTask(clientForThisRequest, method, url, params, requestId);
        } else {
            task = new HttpRequestTask(clientHolder.getClient(), method, url, params, requestId);
        }
        // An empty header map, so requests made through this class carry no extra headers.
        task.setExtraHeaders(new HashMap<String, String>());
        return task;
    }

    static class PendingRequest {
        HttpRequestTask task;
    }

    /**
     * Per-request overrides: null keeps the shared client unchanged, while any instance applies
     * both fields, so a default instance turns SSL redirects off.
     */
    public static class RequestOptions {
        public boolean secure;
        public boolean retry;
    }
}
