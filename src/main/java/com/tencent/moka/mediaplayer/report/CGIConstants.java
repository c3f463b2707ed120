package com.tencent.moka.mediaplayer.report;

/** The download retries' timeouts in ms: attempt i connects within httpsigle_errorTimeouts[i] and reads within httpsigle_punchTimes[i]. */
public class CGIConstants {

    public static final int[] httpsigle_errorTimeouts = {5000, 10000, 15000};

    public static final int[] httpsigle_punchTimes = {10000, 20000, 30000};
}
