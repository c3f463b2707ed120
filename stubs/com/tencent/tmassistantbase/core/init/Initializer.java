// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// its start-up. The stand-in keeps no state beyond ContextHolder (set by whoever starts the SDK)
// and SettingTable (opened when used), so there is nothing to set up.
package com.tencent.tmassistantbase.core.init;

public class Initializer {
    public static void init() {
    }
}
