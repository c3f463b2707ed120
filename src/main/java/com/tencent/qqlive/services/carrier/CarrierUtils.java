/*
 * Builds the carrier provider's content URI from the package name and caches it statically.
 * notifyCarrierChange2 appends type, active and imsi as path segments and broadcasts the change,
 * which is the layout CarrierManager's observer parses.
 */
package com.tencent.qqlive.services.carrier;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqlive.logger.Logger;

public final class CarrierUtils {


    private volatile static Uri cachedUri = null;

    public static Uri getCarrierUri(Context context) {
        if (cachedUri == null) {
            synchronized (CarrierUtils.class) {
                if(cachedUri == null) {
                    // Cached once, so the package name of the first context passed in decides the
                    // URI for every later call.
                    cachedUri = Uri.parse("content://" + context.getPackageName() + ".CarrierProvider");
                }
            }
        }
        return cachedUri;
    }

    public static void notifyCarrierChange2(Context context, String type, boolean active, String imsi) {
        Uri uri = getCarrierUri(context).buildUpon().appendPath(type).appendPath(String.valueOf(active)).appendPath(imsi).build();
        Logger.infoFormatted("CarrierUtils", "notifyCarrierChange() uri=%s", uri);
        if (uri != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
