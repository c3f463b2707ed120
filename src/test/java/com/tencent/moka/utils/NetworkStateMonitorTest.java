/*
 * Registers a callback on the shared NetworkStateMonitor and drives Robolectric's
 * ConnectivityManager shadow through three broadcasts: two while no network is active, then one
 * after a connected Wi-Fi network is set. Each callback appends to a list in arrival order, and
 * the list must end as one disconnect followed by one connect. A second no-network broadcast
 * therefore must not be passed on again. The callback is removed in a finally block, so a failed
 * assert does not leave it registered on the singleton.
 */
package com.tencent.moka.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.qqlive.utils.NetworkState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A connectivity change broadcast reaches the app's network listeners through NetworkState and
 * ReceiverRegistry: disconnect and reconnect are told once each.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void listenersHearDisconnectAndReconnect() {
        Context app = MokaApplication.getInstance();
        NetworkState.init(app);
        // Records events in arrival order; ArrayList.toString gives the "[a, b]" form that the
        // final assert compares.
        final List<String> heard = new ArrayList<String>();
        NetworkStateMonitor.NetworkStateCallback callback = new NetworkStateMonitor.NetworkStateCallback() {
            @Override
            public void onNetworkDisconnected() {
                heard.add("disconnected");
            }

            @Override
            public void onNetworkConnected() {
                heard.add("connected");
            }
        };
        NetworkStateMonitor.getInstance().addListener(callback);
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is how the shadow reports no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper, so it is idled to deliver each one
            // before the next state change.
            ShadowLooper.idleMainLooper();
            // This repeats the same no-network broadcast. If every broadcast reached the listener,
            // the list would read "[disconnected, disconnected, connected]" and the assert would
            // fail.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();

            // A Wi-Fi network in the CONNECTED state and marked available replaces the null
            // network.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();

            assertEquals("[disconnected, connected]", heard.toString());
        } finally {
            NetworkStateMonitor.getInstance().removeListener(callback);
        }
    }
}
