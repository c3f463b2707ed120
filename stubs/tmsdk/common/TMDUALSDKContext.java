// Stand-in for the dual-SIM vendor SDK's entry point: init reports itself finished at once.
package tmsdk.common;

import android.content.Context;

import dualsim.common.InitCallback;

public class TMDUALSDKContext {
    public static void setTMSDKLogEnable(boolean enable) {
    }

    public static boolean init(Context context, InitCallback callback) {
        callback.onInitFinished();
        return true;
    }
}
