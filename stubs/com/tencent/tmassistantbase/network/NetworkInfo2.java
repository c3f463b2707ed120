// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// a network the device is on (ConnectivityManager's type).
package com.tencent.tmassistantbase.network;

public class NetworkInfo2 {
    public final int type;

    public NetworkInfo2(int type) {
        this.type = type;
    }
}
