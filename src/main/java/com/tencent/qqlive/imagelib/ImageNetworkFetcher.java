/*
 * Runs each fetch as a task on the shared IO executor. The task opens the image URI, applies the
 * timeouts and the default headers, and streams a 2xx body to Fresco's callback; any other status
 * or any throwable is reported as a failure. A cancellation hook on the producer context cancels
 * the task only if it has not started yet, and only then reports the cancellation, so a running
 * download ends through its own success or failure.
 */
package com.tencent.qqlive.imagelib;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Fresco's network fetch over HttpURLConnection, sending the default headers on every request and
 * taking its connect and read timeouts from the current network type.
 */
public class ImageNetworkFetcher extends BaseNetworkFetcher<FetchState> {
    private final Map<String, String> headers;
    /**
     * Queried on every fetch, so each request uses the timeouts it returns at that moment.
     */
    private final FrescoInitializer.NetworkTimeoutConfig timeoutConfig;

    public ImageNetworkFetcher(Map<String, String> headers, FrescoInitializer.NetworkTimeoutConfig timeoutConfig) {
        this.headers = headers;
        this.timeoutConfig = timeoutConfig;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        final Future<?> future = ThreadManager.getInstance().getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(fetchState.getUri().toString()).openConnection();
                    connection.setConnectTimeout(timeoutConfig.getConnectTimeout());
                    connection.setReadTimeout(timeoutConfig.getReadTimeout());
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int code = connection.getResponseCode();
                    // Any status outside 200 to 299, for example 304 or 404, fails the fetch with
                    // the code and the URI in the message.
                    if (code < 200 || code >= 300) {
                        callback.onFailure(new IOException("HTTP " + code + " for " + fetchState.getUri()));
                        return;
                    }
                    // -1 means no content length is given; the connection is disconnected in the
                    // finally block only after this call returns.
                    callback.onResponse(connection.getInputStream(), -1);
                } catch (Throwable e) {
                    // Catches Throwable, not just IOException, so every error inside the task
                    // still reaches the callback.
                    callback.onFailure(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) succeeds only for a task still waiting in the executor; a running
                // task is not interrupted. So each fetch reports either a cancellation or its own
                // result, never both.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }
}
