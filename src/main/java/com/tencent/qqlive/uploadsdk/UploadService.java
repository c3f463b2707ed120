/*
 * Service that owns one UploadTaskManager2 and hands bound clients an UploadBinder that forwards
 * to it. onStartCommand marks the service running, records the latest startId and initializes the
 * UploadManager singleton; removing the last task through the binder calls stopSelf with that id.
 */
package com.tencent.qqlive.uploadsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 采用后台服务的方式实现上传的管理
 */
public class UploadService extends Service {

    private UploadBinder binder;
    private UploadTaskController taskController;

    private int startId;

    /**
     * Static and set only in onStartCommand, so a service that is bound but never started reports
     * false.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        UploadLog.info("UploadService", "Service-->onCreate");
        super.onCreate();

        taskController = new UploadTaskManager2();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadLog.info("UploadService", "Service-->onStartCommand");
        running = true;
        this.startId = startId;

        UploadManager.getInstance(getApplicationContext());

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        UploadLog.info("UploadService", "Service-->onDestroy");
        running = false;
        super.onDestroy();

        // 清理资源
        binder = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        UploadLog.info("UploadService", "Service-->onBind");
        if (intent == null) {
            return null;
        } else {
            binder = new UploadBinder();
            return binder;
        }
    }

    public class UploadBinder extends Binder implements UploadTaskController {
        @Override
        public boolean addTask(UploadTask task) {
            return taskController.addTask(task);
        }

        @Override
        public boolean removeTask(UploadTask task) {
            boolean ret = taskController.removeTask(task);

            if (taskController.getTaskCount() == 0) {
                // stopSelf(int) stops the service only when startId is still the latest start, so
                // a newer start request in between keeps the service alive.
                UploadService.this.stopSelf(startId);
                UploadLog.info("", "Service-->removeTask.stopSelf");
            }

            return ret;
        }

        @Override
        public int getTaskCount() {
            return taskController.getTaskCount();
        }
    }
}
