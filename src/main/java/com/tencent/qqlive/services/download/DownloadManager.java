/*
 * Connects the app process to DownloadService and forwards update work to it through static state
 * shared by all callers. connect lazily makes a handler thread, then starts and binds the service;
 * when the binding arrives, the callback is registered, config is pushed, an update check is
 * posted and queued calls are replayed on that thread. setListener, requestUpdate and
 * setAutoDownload run at once when bound and queue otherwise, and progress, errors and completion
 * come back through serviceCallback. A disconnect clears the binding, so the next public call
 * binds again.
 */
package com.tencent.qqlive.services.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.protocol.jce.AppUpdateResponse;
import com.tencent.moka.update.UpdateManager;
import com.tencent.moka.update.UpdateStrategy;
import com.tencent.moka.update.UpdateStrategyFactory;
import com.tencent.moka.update.trunk.TrunkUpdateStrategy;
import com.tencent.moka.update.trunk.UpdateDispatcher;
import com.tencent.moka.utils.MokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    /**
     * Created once by connect; queued tasks and notifyReady post here, so they run off the
     * caller's thread.
     */
    private static Handler handler;
    private static DownloadService2 service;
    private static UpdateStrategy listener;
    private static AppUpdateResponse updateResponse;
    
    /**
     * Guarded by the DownloadManager class lock; filled while service is null and drained in
     * onServiceConnected.
     */
    private static ArrayList<Runnable> pendingTasks = new ArrayList<>();
    
    private static DownloadCallback serviceCallback = new DownloadCallback.DownloadCallbackStub() {

        @Override
        public void onProgress(long patchSize, long totalSize) {
            // Requires listener to be a non-null TrunkUpdateStrategy whenever progress arrives.
            MokaLog.debug("UpdateInfo", "patchSize = " + patchSize + ", totalSize = " + totalSize);
            ((TrunkUpdateStrategy) listener).handleExperienceResult(totalSize);
        }
        
        @Override
        public void onError(final int state) {
            UpdateDispatcher.getInstance().dispatchState(state);
        }
        
        @Override
        public void onComplete(int state) {
            UpdateDispatcher.getInstance().dispatchDownloadState(state);
        }
        
    };
    
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, public calls go back to queuing and connect binds again.
            service = null;
            MokaLog.debug("DownloadManager", "onServiceDisconnected");
            if (listener != null) {
                listener.notifyState(9);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MokaLog.debug("DownloadManager", "onServiceConnected");
            try {
                // service is assigned before registerCallback, so if registration or config throws
                // it is still non-null and the queue below still drains.
                service = DownloadService2.DownloadServiceStub.asInterface(binder);
                service.registerCallback(serviceCallback);
                pushConfig();
                notifyReady();
            } catch (Exception ex) {
                MokaLog.logException("DownloadManager", ex);
            }
            
            if (service != null) {
                synchronized (DownloadManager.class) {
                    if (pendingTasks != null) {
                        int len = pendingTasks.size();
                        for (int i = 0; i < len; i++) {
                            // Tasks replay on the handler thread in the order they were queued;
                            // callers adding under the same lock wait, then find service set and
                            // run directly.
                            handler.post(pendingTasks.get(i));
                        }
                        
                        pendingTasks.clear();
                    }
                }
            }
        }
    };
    
    private static void pushConfig() {
        // service is already set here, so connect only ensures the handler and does not bind
        // again.
        ensureConnected();
        if (service != null) {
            try {
                service.setParams(buildConfig());
            } catch (Exception ex) {
                MokaLog.logException("DownloadManager", ex);
            }
        }
    }

    private static void notifyReady() {
        if (service != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UpdateManager.getInstance().startCheck();
                }
            });
        }
    }
    
    public static void setUpdateResponse(AppUpdateResponse response) {
        updateResponse = response;
    }

    /**
     * The lock pairs with the drain in onServiceConnected: a call either sees a live service or
     * queues a task that the drain will post.
     */
    public static void setListener(UpdateStrategy listener) {
        ensureConnected();
        synchronized(DownloadManager.class) {
            DownloadManager.listener = listener;
            if (service != null) {
                sendUpdateResponse(updateResponse);
            } else {
                // The task reads the static updateResponse when it runs, not when queued, so the
                // response set last before the connection is the one sent; the task in
                // requestUpdate behaves the same way.
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        sendUpdateResponse(updateResponse);
                    }
                });
            }
        }
    }

    private static void sendUpdateResponse(AppUpdateResponse updateResponse) {
        // Sends only when bound and a response has been set; otherwise the strategy from
        // UpdateStrategyFactory, which may not be listener, gets state 8.
        if (service != null && updateResponse != null) {
            try {
                service.sendData(updateResponse.toByteArray("UTF-8"));
            } catch (RemoteException ex) {
                MokaLog.logException("DownloadManager", ex);
            }
        } else {
            UpdateStrategyFactory.getStrategy().notifyState(8);
        }
    }
    
    public static void requestUpdate() {
        ensureConnected();
        synchronized (DownloadManager.class) {
            if (service != null) {
                sendUpdateWithUin(updateResponse);
            } else {
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        sendUpdateWithUin(updateResponse);
                    }
                });
            }
        }
    }

    private static void sendUpdateWithUin(AppUpdateResponse updateResponse) {

        if (service != null && updateResponse != null) {
            try {
                // Passes the QQ login uin, or -1 from getLoginUin.
                service.sendDataAt(updateResponse.toByteArray("UTF-8"), getLoginUin());
            } catch (RemoteException ex) {
                MokaLog.logException("DownloadManager", ex);
            }
        } else {
            UpdateStrategyFactory.getStrategy().notifyState(8);
        }
    }

    private static long getLoginUin() {
        // Stays -1 when QQ is not logged in or the uin text is not a number.
        long uin = -1;
        try {
            if (LoginManager.getInstance().isQQLogined()) {
                uin = Long.valueOf(LoginManager.getInstance().getQQUin());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return uin;
    }

    public static void setAutoDownload(final boolean autoDownload) {
        ensureConnected();
        synchronized (DownloadManager.class) {
            if (service != null) {
                applyAutoDownload(autoDownload);
            } else {
                // autoDownload is captured at queue time, unlike the response tasks.
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        applyAutoDownload(autoDownload);
                    }
                });
            }
        }
    }

    private static void applyAutoDownload(boolean autoDownload) {
        // Copies the field to a local so a disconnect on another thread between the check and the
        // call cannot null it.
        DownloadService2 tmp = service;
        if (tmp != null) {
            try {
                tmp.setEnabled(autoDownload);
            } catch (Exception ex) {
                MokaLog.logException("DownloadManager", ex);
            }
        }
    }

    /**
     * Sent as-is through setParams by pushConfig.
     */
    private static Map buildConfig() {
        Map config = new HashMap();
        config.put("KEY_ENABLE_YYB", false);
        config.put("KEY_MAX_TASK_NUM", 2);
        config.put("KEY_WEISHI_UA", "");
        return config;
    }
    
    private static void ensureConnected() {
        connect();
    }
    
    public static void connect() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("no name");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        if (service == null) {
            try {
                MokaApplication context = MokaApplication.getInstance();
                Intent intent = new Intent(context, DownloadService.class);
                // Starting as well as binding keeps the service running after the last unbind,
                // because a started service lives until it is stopped.
                context.startService(intent);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                MokaLog.logException("DownloadManager", ex);
            }
        }
    }
}
