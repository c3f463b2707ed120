/*
 * Receives DownloadManager's binder calls and runs update work on its own worker thread. sendData
 * and sendDataAt post the payload to UpdateManager there along with broadcaster, which relays
 * progress, errors and completion to the callbacks registered through the stub. A callback leaves
 * the list when unregistered or when its process dies. onDestroy kills the list and stops the
 * worker thread, which obtainWorkerHandler starts again if a later call needs it.
 */
package com.tencent.qqlive.services.download;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.moka.update2.UpdateManager;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.services.BaseService;
import com.tencent.qqlive.utils.CallbackList;

import java.util.Map;

public class DownloadService extends BaseService {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    static DownloadService instance;
    HandlerThread workerThread;
    Handler workerHandler;
    
    final CallbackList<DownloadCallback> callbacks = new CallbackList<DownloadCallback>();
    
    /**
     * In-process relay handed to UpdateManager; each method sends one event to the registered
     * callbacks, and a RemoteException from a callback is caught and logged inside its onNotify,
     * so it never leaves broadcast.
     */
    DownloadCallback broadcaster = new DownloadCallback() {
        
        @Override
        public void onProgress(final long progress,final long total) {
            callbacks.broadcast(new CallbackList.Notifier<DownloadCallback>() {

                @Override
                public void onNotify(DownloadCallback callback) {
                    try {
                        callback.onProgress(progress, total);
                    } catch (RemoteException ex) {
                        MokaLog.logException("DownloadService", ex);
                    }
                }
                
            });
        }
        
        @Override
        public void onError(final int errorCode) {
            callbacks.broadcast(new CallbackList.Notifier<DownloadCallback>() {

                @Override
                public void onNotify(DownloadCallback callback) {
                    try {
                        callback.onError(errorCode);
                    } catch (RemoteException ex) {
                        MokaLog.logException("DownloadService", ex);
                    }
                }
                
            });
        }
        
        @Override
        public void onComplete(final int code) {
            callbacks.broadcast(new CallbackList.Notifier<DownloadCallback>() {

                @Override
                public void onNotify(DownloadCallback callback) {
                    try {
                        callback.onComplete(code);
                    } catch (RemoteException ex) {
                        MokaLog.logException("DownloadService", ex);
                    }
                }
                
            });
        }
        
        
        @Override
        public IBinder asBinder() {
            return null;
        }
        
    };
    
    private DownloadService2.DownloadServiceStub callbackStub = new DownloadService2.DownloadServiceStub() {
        
        @Override
        public void unregisterCallback(final DownloadCallback callback) {
            MokaLog.logFormat("DownloadService", "unregisterCallback(callback=%s)", callback);
            callbacks.unregister(callback);
        }

        // 在工作线程中处理更新数据
        @Override
        public void sendData(final byte[] data) {
            // Posting returns to the binder thread at once; handleUpdateResponse runs later on the
            // worker, one task at a time.
            obtainWorkerHandler().post(new Runnable() {

                @Override
                public void run() {
                    UpdateManager.getInstance().handleUpdateResponse(data, broadcaster);
                }
                
            });
        }

        @Override
        public void registerCallback(final DownloadCallback callback) throws RemoteException {
            MokaLog.logFormat("DownloadService", "registerCallback(callback=%s)", callback);
            // Null callbacks are ignored. linkToDeath unregisters the callback when its process
            // dies, so broadcasts do not keep a dead listener.
            if (callback != null) {
                callbacks.register(callback);
                callback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        MokaLog.logFormat("DownloadService", "linkToDeath() deadObj=%s", callback);
                        callbacks.unregister(callback);
                    }
                }, 0);
            }
        }

        @Override
        public void sendDataAt(final byte[] data, final long uin) {
            obtainWorkerHandler().post(new Runnable() {

                @Override
                public void run() {
                    UpdateManager.getInstance().startYybUpdate(data, uin, broadcaster);
                }
                
            });
        }

        @Override
        public void setEnabled(final boolean enabled) {
            // destroy(enabled) runs 500 ms after the call on the worker thread, not at once.
            obtainWorkerHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    UpdateManager.getInstance().destroy(enabled);
                }
            }, 500);
        }

        @Override
        public void setParams(Map config) {

        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return callbackStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when a client binds again after all clients
        // have unbound.
        return true;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        startWorkerThread();
        IntentFilter fInstall = new IntentFilter();
        fInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
        fInstall.addDataScheme("package");
        instance = this;
    }
    
    private void startWorkerThread() {
        workerThread = new HandlerThread("DownloadService");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Synchronized on this, like the block in onDestroy, so a binder-thread call cannot see a
     * handler mid-shutdown; after onDestroy nulls it, the next call starts a new thread.
     */
    private synchronized Handler obtainWorkerHandler() {
        if (workerHandler == null) {
            startWorkerThread();
        }
        return workerHandler;
    }

    @Override
    public void onDestroy() {
        instance = null;
        callbacks.kill();

        synchronized (this) {
            if (workerHandler != null) {
                // quit discards messages still queued, including a setEnabled task still inside
                // its 500 ms delay.
                workerThread.quit();
                workerHandler = null;
            }
        }

        super.onDestroy();
    }

}
