// Stand-in for the crash-report SDK: the app's hooks into crash handling.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrash);

    byte[] getCrashExtraData(boolean isNativeCrash, String processName, String threadName,
                             String crashStack, int type, long time);

    String getCrashExtraMessage(boolean isNativeCrash, String processName, String threadName,
                                String crashStack, int type, long time);

    boolean onCrashHandleEnd(boolean isNativeCrash);

    boolean onCrashSaving(boolean isNativeCrash, String processName, String threadName,
                          String crashStack, int type, long time, String errorMsg,
                          String msgFile, String intent, String extra);
}
