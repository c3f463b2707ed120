/*
 * Sets up the Fresco image library: initWithDefaults builds default request headers and passes
 * them to initialize. initialize combines the custom decoder and drawable factories, a network
 * fetcher that adds those headers and uses network-dependent timeouts, and the pipeline options.
 * It then starts Fresco and subscribes to NotifyHub, so each notification empties Fresco's memory
 * caches.
 */
package com.tencent.qqlive.imagelib;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.qqlive.imagelib.decoder.DecoderConfigInitializer;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.NotifyHub;

import java.util.HashMap;

/**
 * 初始化Fresco
 */
public class FrescoInitializer
{
    public static void initWithDefaults(Context context)
    {
        // If the system property is absent this is null, and the concatenation below then writes
        // the text "null" into the User-Agent.
        String defUserAgent = System.getProperty("http.agent");
        String imAppId = String.valueOf("");
        HashMap<String, String> defaultHeaders = new HashMap<String, String>();
        defaultHeaders.put("Accept", "image/webp");
        defaultHeaders.put("User-Agent", defUserAgent + " TencentVideo_AndroidPhone " + imAppId);
        initialize(context, defaultHeaders);
    }

    public static void initialize(Context context, HashMap<String, String> defaultHeaders) {
        DraweeConfig.Builder draweeBuilder = DraweeConfig.newBuilder();
        DecoderConfigInitializer.configureDraweeBuilder(context,draweeBuilder);
        // Native code off: the native transcoder module is not among this build's Fresco libraries.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .setNetworkFetcher(new ImageNetworkFetcher(defaultHeaders, new NetworkTimeoutConfig()))
                .setImageDecoderConfig(DecoderConfigInitializer.buildDecoderConfig(context));
                Fresco.initialize(
                context,
                builder.build(),
                draweeBuilder.build());

        // Registered after Fresco.initialize because the callback reaches the pipeline through
        // Fresco; every call of initialize adds one more listener.
        NotifyHub.getInstance().addListener(new NotifyHub.OnNotifyListener() {
            @Override
            public void onNotified() {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        });
    }

    public static class NetworkTimeoutConfig {

        /**
         * Wi-Fi gets 10 s to connect and 20 s to read; mobile and any other state share 15 s and
         * 30 s, all in milliseconds.
         */
        public int getConnectTimeout() {
            if (NetworkState.isWifi()) {
                return 10 * 1000;
            } else if (NetworkState.isMobileNetwork()) {
                return 15 * 1000;
            } else {
                return 15 * 1000;
            }
        }

        public int getReadTimeout() {
            if (NetworkState.isWifi()) {
                return 20 * 1000;
            } else if (NetworkState.isMobileNetwork()) {
                return 30 * 1000;
            } else {
                return 30 * 1000;
            }
        }
    }
}
