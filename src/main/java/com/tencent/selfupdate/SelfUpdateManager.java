package com.tencent.selfupdate;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.PackageActionListener;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.TMAssistantDownloadManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Self-update through the app store: the state its tasks share (the app's package and the MD5 of
 * its installed APK, the store's download URL and channel, what the last download did) and the
 * listeners, held weakly, that its tasks tell of states and progress. startUpdate runs the update
 * through the store: the installed APK's MD5 (ApkMd5Task), then the store app's download
 * (DownloadStartTask); when it is there, the check of its package and the installer
 * (InstallApkTask), after which the package listener (PackageChangeListener) waits for the store
 * app to be installed.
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
    private BroadcastReceiver packageReceiver;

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

    /** Adds a TaskProgressListener and/or DownloadProgressListener; held weakly. */
    public void addListener(Object listener) {
        listeners.add(new WeakReference<Object>(listener));
    }

    /** Updates through the store, fetching the store app's package from downloadUrl, on a worker thread. */
    public void startUpdate(String downloadUrl, String channelId, TMAssistantCallYYBParamStruct param) {
        this.downloadUrl = downloadUrl;
        this.channelId = channelId;
        // set before the download starts, so that a download that ends at once is still installed
        this.yybDownloadStarted = true;
        final Runnable md5 = new ApkMd5Task(this);
        final Runnable download = new DownloadStartTask(this, param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                md5.run();
                download.run();
            }
        }, "TMSelfUpdate").start();
    }

    /** Bytes of the store app's package downloaded so far from this URL. */
    public long getDownloadedSize(String url) {
        TMAssistantDownloadTaskInfo info = getDownloadClient(false).getDownloadTaskState(url);
        return info == null ? 0 : info.mReceiveDataLen;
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
        manager.listenForPackages();
        manager.handler.post(new InstallApkTask(manager, apkPath, packageName));
    }

    /** Hands packages added and removed to a PackageChangeListener (registered once). */
    private synchronized void listenForPackages() {
        if (packageReceiver == null) {
            final PackageChangeListener packageListener = new PackageChangeListener(this);
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getData() != null) {
                        packageListener.onPackageChanged(intent.getData().getSchemeSpecificPart(),
                                Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                                        ? PackageActionListener.PACKAGE_ADDED : PackageActionListener.PACKAGE_REMOVED);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
        }
    }
}
