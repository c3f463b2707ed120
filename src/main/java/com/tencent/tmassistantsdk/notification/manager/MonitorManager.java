/*
 * Fans out cache events to registered listeners: clearMemory calls every memory Callback on the
 * caller's thread, and the first addNetworkListener made while a context exists registers one
 * connectivity receiver. Each broadcast is compared with the last seen network and turned into a
 * connected, disconnected or switched call. Both lists are copy-on-write, so a dispatch walks a
 * snapshot and tolerates listeners added meanwhile.
 */
package com.tencent.tmassistantsdk.notification.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmassistantbase.network.NetworkInfo2;
import com.tencent.tmassistantbase.util.ContextHolder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches memory and the network for the SDK's caches: clearMemory tells the memory listeners,
 * connectivity broadcasts tell the network listeners what changed.
 */
public class MonitorManager {
    private static final MonitorManager INSTANCE = new MonitorManager();
    private final CopyOnWriteArrayList<Callback> memoryListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<NetworkChangeListener> networkListeners = new CopyOnWriteArrayList<>();
    /**
     * Last network seen, or null when offline; read and replaced only under the instance lock.
     */
    private NetworkInfo2 current;
    private boolean receiverRegistered;

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Callback callback) {
        memoryListeners.addIfAbsent(callback);
    }

    public void clearMemory() {
        for (Callback callback : memoryListeners) {
            callback.onChanged();
        }
    }

    public synchronized void addNetworkListener(NetworkChangeListener listener) {
        networkListeners.addIfAbsent(listener);
        Context context = ContextHolder.getInstance().getContext();
        // With no context yet the listener is still kept and a later call registers the receiver;
        // the flag makes registration happen once.
        if (!receiverRegistered && context != null) {
            receiverRegistered = true;
            // Set before registering, so the first broadcast compares against the network at
            // registration and an unchanged network reports nothing.
            current = activeNetwork(context);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged(activeNetwork(context));
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private synchronized void onConnectivityChanged(NetworkInfo2 now) {
        NetworkInfo2 before = current;
        current = now;
        for (NetworkChangeListener listener : networkListeners) {
            if (before == null && now != null) {
                listener.onNetworkConnected(now);
            } else if (before != null && now == null) {
                listener.onNetworkDisconnected(before);
            } else if (before != null && before.type != now.type) {
                listener.onNetworkSwitched(before, now);
            }
        }
    }

    private static NetworkInfo2 activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? new NetworkInfo2(info.getType()) : null;
    }
}
