package com.tencent.qqlive.utils;

/**
 * Network checks under the name some callers use; the state itself lives in NetworkState.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return NetworkState.isNetworkAvailable();
    }

    public static boolean hasActiveNetwork() {
        return NetworkState.hasActiveNetwork();
    }

    /**
     * Busy while the active network is still connecting (or switching) and not yet connected.
     */
    public static boolean isNetworkBusy() {
        android.net.NetworkInfo info = NetworkState.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }
}
