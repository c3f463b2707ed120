package com.tencent.odk.player;

import android.content.Context;

import java.util.Properties;

/**
 * The player's stats entry: its events go to the app's stats service (com.tencent.odk), counted
 * under the app's key.
 */
public class StatService {

    public static void trackCustomKVEvent(Context context, String eventId, Properties props, OdkStatReportedInfo info) {
        com.tencent.odk.StatService.trackCustomKVEvent(context, eventId, props);
    }
}
