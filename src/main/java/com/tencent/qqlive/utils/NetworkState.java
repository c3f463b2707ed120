package com.tencent.qqlive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static checks of the device's active network. init starts NetworkMonitor, which tells
 * ReceiverRegistry of connectivity changes.
 */
public class NetworkState {

    public static void init(Context context) {
        NetworkMonitor.getInstance().start(context);
    }

    private static NetworkMonitor.NetworkState current() {
        return new NetworkMonitor.NetworkState(getActiveNetworkInfo());
    }

    public static NetworkInfo getActiveNetworkInfo() {
        try {
            Context context = AppContext.getContext();
            ConnectivityManager manager = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            // Missing permission or service: treated as no network.
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        return current().isConnected();
    }

    public static boolean isNetworkActive() {
        return isNetworkAvailable();
    }

    public static boolean hasActiveNetwork() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        return current().isWifi();
    }

    public static boolean isMobile() {
        return current().isMobile();
    }

    public static boolean isMobileNetwork() {
        return isMobile();
    }

    public static boolean is3G() {
        return current().is3G();
    }

    /**
     * Puts an IPv6 literal in brackets so it can stand in a URL before ":port".
     */
    public static String formatHost(String host) {
        if (host != null && host.indexOf(':') >= 0 && !host.startsWith("[")) {
            return "[" + host + "]";
        }
        return host;
    }
}
