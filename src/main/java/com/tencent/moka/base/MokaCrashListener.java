/*
 * Crash-reporter callbacks that add app context to reports and react to crashes in the main
 * process. Each main-process crash that is saved stores its time in preferences; getLastCrashTime
 * reads it, giving "-1" when none is stored, and clearCrashTime removes it. When extra data is
 * requested, a stored counter is advanced, and on every third such request the cache folder and
 * the image disk caches are wiped. The extra message gathers the activity stack, the last edit
 * text, the debug flag, the time since markLaunchTime, the screen density and any pending error
 * text.
 */
package com.tencent.moka.base;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.ServerTimeSync;
import com.tencent.moka.utils.StringUtils;

public class MokaCrashListener implements CrashHandleListener {

    /**
     * Set by other code to attach an error string to the next crash message; it is consumed there.
     */
    public static String pendingErrorMessage;
    /**
     * Start point for the launchDuration line in crash messages; set by markLaunchTime.
     */
    private static long launchTime = 0L;

    public static String getLastCrashTime() {
        return AppUtils.getString("moka_crash_time", "-1");
    }

    private static void saveCrashTime(long now) {
        AppUtils.putString("moka_crash_time", String.valueOf(now));
    }

    public static void clearCrashTime() {
        AppUtils.removeString("moka_crash_time");
    }

    public static void markLaunchTime() {
        launchTime = System.currentTimeMillis();
    }

    @Override
    public void onCrashHandleStart(boolean b) {

    }

    @Override
    public byte[] getCrashExtraData(boolean isModuleCrash, String processName, String threadName,
                                    String crashStack, int type, long time) {
        Log.e("MokaCrashHandler", "isNativeCrashed:" + isModuleCrash + "  crashStack:" + crashStack);
        if (MokaUncaughtHandler.getInstance().isMainProcess()) {
            if (checkRepeatedCrash()) {
                try {
                    FileUtil.deleteFolder(FileUtil.getCacheDir());
                    Fresco.getImagePipeline().clearDiskCaches();
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("MokaCrashHandler", t.toString());
                }
            }
        }
        // No binary extra data is attached; the call is used only for the cache clearing above.
        return null;
    }

    @Override
    public String getCrashExtraMessage(boolean isModuleCrash, String processName, String threadName,
                                       String crashStack, int type, long time) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(ActivityStack.dumpStack());
            sb.append("editText:").append(StringUtils.lastValue).append("\n");
            sb.append("isDebug:").append(FeatureFlags.isDebug()).append("\n");
            sb.append("launchDuration:").append(String.valueOf(System.currentTimeMillis() - launchTime)).append("\n");
            sb.append("density:").append(AppUtils.getDensity()).append("\n");
            if (!TextUtils.isEmpty(pendingErrorMessage)) {
                sb.append("errStr:").append(pendingErrorMessage).append("\n");
                // Cleared after use so the same error text is not attached to a later crash.
                pendingErrorMessage = null;
            }
        } catch (Throwable t) {
            sb.append("\n").append(Log.getStackTraceString(t));
        }
        return sb.toString();
    }

    @Override
    public boolean onCrashHandleEnd(boolean b) {
        return true;
    }

    @Override
    public boolean onCrashSaving(boolean isModuleCrash, String processName, String threadName,
                                 String crashStack, int type, long time, String errorMsg,
                                 String msgFile, String intent, String extra) {

        if (MokaUncaughtHandler.getInstance().isMainProcess()) {
            // The stored crash time comes from the server-synced clock rather than the device
            // clock.
            saveCrashTime(ServerTimeSync.now());
        }
        return true;
    }

    /**
     * Counts calls in preferences and returns true on every third: a stored 0 becomes 1, 1 becomes
     * 2, and at 2 the count resets to 0 and true is returned. Nothing here resets the count
     * otherwise, so the three calls do not have to come from consecutive launches.
     */
    private boolean checkRepeatedCrash() {
        boolean isRepeatedCrash = false;
        int times = AppUtils.getInt("app_crash_times", 0);
        if (times >= 2) {
            AppUtils.putInt("app_crash_times", 0);
            isRepeatedCrash = true;
        } else {
            times++;
            AppUtils.putInt("app_crash_times", times);
        }
        return isRepeatedCrash;
    }

}
