/*
 * Holds a private release-build switch and exposes its inverse as the debug check used elsewhere.
 */
package com.tencent.moka.config2;

import com.tencent.qqlive.utils.CallbackList;

public class FeatureFlags {

    private static boolean releaseBuild = true;

    private static CallbackList<Object> pendingCallbacks = new CallbackList<Object>();

    public static boolean isDebug(){
        return !releaseBuild;
    }

}
