package com.tencent.selfupdate;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.TMAssistantDownloadManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Self-update through the app store: the state its tasks share (the app's package and the MD5 of
 * its installed APK, the store's download URL and channel, what the last download did) and the
 * listeners, held weakly, that its tasks tell of states and progress.
 */
public class SelfUpdateManager {
    private static final String DOWNLOAD_CLIENT_KEY = "TMSelfUpdateManager";
    private static SelfUpdateManager instance;

    final Context context;
    final String packageName;
    final Handler handler = new Handler(Looper.getMainLooper());
    final CopyOnWriteArrayList<WeakReference<Object>> listeners = new CopyOnWriteArrayList<>();
    String cutEocdMd5;
    String channelId;
    String downloadUrl;
    String installTag;
    boolean fromStartUpdate;
    boolean yybDownloadStarted;
    int lastDownloadResult;
    private TMAssistantDownloadClient downloadClient;

    public static synchronized SelfUpdateManager getInstance() {
        if (instance == null) {
            instance = new SelfUpdateManager(ContextHolder.getInstance().getContext());
        }
        return instance;
    }

    private SelfUpdateManager(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /** The store download client, made on first use (or again when renew is set). */
    synchronized TMAssistantDownloadClient getDownloadClient(boolean renew) {
        if (downloadClient == null || renew) {
            downloadClient = TMAssistantDownloadManager.getInstance(context).getDownloadSDKClient(DOWNLOAD_CLIENT_KEY);
            downloadClient.registerDownloadTaskListener(new DownloadClientListener(this));
        }
        return downloadClient;
    }

    /** Tells each live TaskProgressListener of the update's state. */
    public void notifyState(int state, int errorCode, String errorMsg) {
        TMLog.i("TMSelfUpdateManager", "notifyState state: " + state + "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
        Iterator<WeakReference<Object>> it = listeners.iterator();
        while (it.hasNext()) {
            Object listener = it.next().get();
            if (listener instanceof TaskProgressListener) {
                ((TaskProgressListener) listener).onStateChanged(state, errorCode, errorMsg);
            }
        }
    }

    String getProcessName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Checks the APK's package and hands it to the installer, on the manager's handler. */
    static void startInstall(SelfUpdateManager manager, String apkPath, String packageName, String installTag) {
        manager.installTag = installTag;
        manager.handler.post(new InstallApkTask(manager, apkPath, packageName));
    }
}
