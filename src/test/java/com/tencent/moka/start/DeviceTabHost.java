package com.tencent.moka.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost runs Android's own code, as on a device: Robolectric's built-in shadows put each tab's
 * indicator into the TabHost itself instead of its TabWidget, so the tabs overlap. These shadows replace
 * them (the TabHost's and its TabSpec's) and implement nothing. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
