/*
 * Sends an ACTION_VIEW intent for the address, doing nothing on null input.
 */
package com.tencent.moka.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the device's browser.
 */
public class BrowserUtils {

    public static void openUrl(Activity activity, String url) {
        if (activity == null || url == null) {
            return;
        }
        try {
            // Uri.parse does not validate the address; an address with no handling app reaches the
            // catch.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // The error is logged and swallowed, so callers get no signal that nothing opened.
            MokaLog.logError("BrowserUtils", "no browser for " + url, e);
        }
    }
}
