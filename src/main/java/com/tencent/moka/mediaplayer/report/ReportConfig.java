package com.tencent.moka.mediaplayer.report;

/** Timeouts of the info requests in ms, and the live URL rule. */
public class ReportConfig {

    public static final int[] CONNECT_TIMEOUTS = {5000, 10000, 15000};

    public static final int[] READ_TIMEOUTS = {10000, 20000, 30000};

    /** Live streams are fetched over http: an https URL is rewritten to http. */
    public static String rewriteLiveUrl(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
