/*
 * Once start has registered a receiver for CONNECTIVITY_ACTION on the application context, the
 * singleton keeps the last network snapshot. On each broadcast it compares that snapshot with a
 * fresh one to pick a ReceiverRegistry call, then hands the intent to the registry. Only the swap
 * of snapshots is locked, so registry calls run outside the monitor's lock.
 */
package com.tencent.qqlive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Listens for connectivity broadcasts and tells ReceiverRegistry: register on connect,
 * unregister (with the old state) on disconnect, registerPair when the connected network changes.
 */
public class NetworkMonitor {

    /**
     * One snapshot of the active network: its ConnectivityManager type and subtype, or none.
     */
    public static class NetworkState {
        private final boolean connected;
        private final int type;
        private final int subtype;

        /**
         * A null info (no active network) gives not connected, type -1 and subtype 0.
         */
        NetworkState(NetworkInfo info) {
            connected = info != null && info.isConnected();
            type = info != null ? info.getType() : -1;
            subtype = info != null ? info.getSubtype() : 0;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isWifi() {
            return connected && type == ConnectivityManager.TYPE_WIFI;
        }

        public boolean isMobile() {
            return connected && type == ConnectivityManager.TYPE_MOBILE;
        }

        /**
         * True only for a connected mobile network whose subtype is a listed 3G radio; for
         * example, mobile with HSPA gives true, while mobile LTE or wifi gives false.
         */
        public boolean is3G() {
            if (!isMobile()) {
                return false;
            }
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Going from wifi to mobile, or between mobile subtypes, counts as a different network.
         */
        boolean sameNetwork(NetworkState other) {
            return connected == other.connected && type == other.type && subtype == other.subtype;
        }
    }

    private static final NetworkMonitor instance = new NetworkMonitor();

    private NetworkState current;
    private BroadcastReceiver receiver;
    private Context registeredWith;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    /**
     * Registers once for connectivity broadcasts on the application context.
     */
    synchronized void start(Context context) {
        // Comparing application contexts makes repeat calls from any of the app's contexts a
        // no-op.
        if (context == null || context.getApplicationContext() == registeredWith) {
            return;
        }
        registeredWith = context.getApplicationContext();
        // The fully qualified name reaches the top-level NetworkState, which the nested class
        // shadows here. The first snapshot is taken before registering, so the first broadcast has
        // something to compare with.
        current = new NetworkState(com.tencent.qqlive.utils.NetworkState.getActiveNetworkInfo());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged(context, intent);
            }
        };
        registeredWith.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void onConnectivityChanged(Context context, Intent intent) {
        NetworkState previous;
        NetworkState now = new NetworkState(com.tencent.qqlive.utils.NetworkState.getActiveNetworkInfo());
        synchronized (this) {
            previous = current;
            current = now;
        }
        ReceiverRegistry registry = ReceiverRegistry.getInstance();
        // A null previous counts as down. Going from down to up registers with the new state, and
        // from up to down unregisters with the old one. Up to up on another network registers the
        // pair; the same network, or still down, changes nothing.
        if (previous == null || !previous.isConnected()) {
            if (now.isConnected()) {
                registry.registerReceiver(now);
            }
        } else if (!now.isConnected()) {
            registry.unregisterReceiver(previous);
        } else if (!previous.sameNetwork(now)) {
            registry.registerPair(previous, now);
        }
        // The intent reaches the registry in every case, even when no change was reported.
        registry.dispatchIntent(context, intent);
    }
}
