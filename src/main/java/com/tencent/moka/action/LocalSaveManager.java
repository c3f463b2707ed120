/*
 * Saves a video to local storage, first asking for write-storage permission if it has not been
 * granted in this process. A video with a non-zero size and a cache file is copied from the cache
 * on an IO thread; otherwise a download task is started through MediaDownloadManager. This class
 * hears about every download task, so pendingTaskIds marks the ones it started. Only those end in
 * a copy to the local path, a media scan, a toast and deletion of the task.
 */
package com.tencent.moka.action;

import android.Manifest;
import android.app.Activity;

import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.helper.permission.PermissionManager;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.VideoFileUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.HashSet;

public class LocalSaveManager implements DownloadListener2 {
    /**
     * Once set it is never cleared, so later saves skip the permission check.
     */
    private boolean storagePermitted = false;
    /**
     * Ids of download tasks started by downloadAndSave and not yet finished. It is guarded by its
     * own lock because callbacks arrive on the download's thread.
     */
    private HashSet<Integer> pendingTaskIds = new HashSet<>();

    private LocalSaveManager() {
        // The listener is registered for all tasks of the shared download manager, not once per
        // save.
        MediaDownloadManager.getInstance().addDownloadListener(this);
    }

    public static LocalSaveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void startSave(int videoSize, final String url) {
        if (storagePermitted) {
            saveOrDownload(videoSize, url);
        } else {
            requestPermissionAndSave(videoSize, url);
        }
    }

    /**
     * Does nothing if no activity is on top. If the permission is already held, the save runs at
     * once. Otherwise the request keeps the activity's current orientation, and the save runs from
     * the callback.
     */
    private void requestPermissionAndSave(final int videoSize, final String url) {
        final Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            if (permissionManager.hasPermission(topActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storagePermitted = true;
                saveOrDownload(videoSize, url);
            } else {
                permissionManager.requestPermissionWithOrientation(topActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        topActivity.getRequestedOrientation(),
                        new PermissionManager.PermissionCallback() {
                            @Override
                            public void onPermissionResultCallback(String permission, boolean result, boolean showRationale) {
                                // A refused request only toasts the failure, and the save is
                                // dropped.
                                if (result) {
                                    storagePermitted = true;
                                    saveOrDownload(videoSize, url);
                                } else {
                                    String toastMsg = AppUtils.getStringSafe(R.string.save_to_local_failed);
                                    ToastUtils.showToast(toastMsg);
                                }
                            }

                            @Override
                            public void onPermissionDeniedCallback(String permission) {
                                // Shows an explanation dialog on the current top activity. Only
                                // the negative choice toasts the failure, and neither choice
                                // retries the save.
                                BaseActivity activity = ActivityStack.getTopActivity();
                                if (activity != null) {
                                    String msg = AppUtils.getStringSafe(R.string.scan_local_video_storage_permission_deny_tips);
                                    DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
                                        @Override
                                        public void onPositive() {
                                            //Ignore
                                        }

                                        @Override
                                        public void onNegative() {
                                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.save_to_local_failed));
                                        }
                                    };
                                    PermissionManager.showPermissionDialogWithListener(activity, msg, callback);
                                }
                            }
                        });
            }
        }
    }

    private void saveOrDownload(final int videoSize, final String url) {
        if (isCached(videoSize, url)) {
            saveCachedFile(url);
        } else {
            downloadAndSave(url);
        }
    }

    /**
     * A size of 0 forces a download even when a cache file exists.
     */
    private boolean isCached(int videoSize, String url) {
        return videoSize != 0
                && FileUtil.exists2(VideoCacheManager.getVideoFilePath(url));
    }

    /**
     * The copy runs on an IO thread, and the result toast and cache clean-up follow it there.
     */
    private void saveCachedFile(final String url) {
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                String targetFilePath = VideoFileUtils.getVideoFilePath(url);
                String cacheFilePath = VideoCacheManager.getVideoFilePath(url);
                boolean result = FileUtil.copyFile(cacheFilePath, targetFilePath);
                if (result) {
                    VideoFileUtils.scanMediaFile(targetFilePath);
                    String msg = AppUtils.getStringSafe(R.string.save_to_local_success);
                    ToastUtils.showToast(msg);
                } else {
                    String msg = AppUtils.getStringSafe(R.string.save_to_local_failed);
                    ToastUtils.showToast(msg);
                }
                // Runs whether or not the copy succeeded.
                VideoCacheManager.getInstance().cleanIfDue();
            }
        });
    }

    private void downloadAndSave(String url) {
        int taskId = MediaDownloadManager.getInstance().startDownload(url, 1, 0, 0);
        // A repeated id is recorded and started only the first time. It is recorded before startTask
        // starts the task, as the task's end is announced from the download's thread.
        boolean added;
        synchronized (pendingTaskIds) {
            added = pendingTaskIds.add(taskId);
        }
        if (added) {
            MediaDownloadManager.getInstance().startTask(taskId);
        }
    }

    @Override
    public void onDownloadStart(int taskId, MediaDownloadInfo taskInfo) {
    }

    @Override
    public void onDownloadProgress(int taskId, MediaDownloadInfo taskInfo, float progress) {
    }

    /**
     * Callbacks for tasks this class did not start are ignored.
     */
    @Override
    public void onDownloadComplete(int taskId, MediaDownloadInfo taskInfo) {
        boolean pending;
        synchronized (pendingTaskIds) {
            pending = pendingTaskIds.contains(taskId);
        }
        if (pending) {
            String targetFilePath = "";
            boolean downloadSuccess = false;
            if (taskInfo != null) {
                // The local path is derived from the task's vid and filled from its first section,
                // so taskInfo must hold at least one section. A null taskInfo counts as a failure.
                targetFilePath = VideoFileUtils.getVideoFilePath(taskInfo.getVid());
                String tmpFilePath = taskInfo.getSections().get(0).getFilePath();
                downloadSuccess = FileUtil.copyFile(tmpFilePath, targetFilePath);
            }
            if (downloadSuccess) {
                VideoFileUtils.scanMediaFile(targetFilePath);
                String msg = AppUtils.getStringSafe(R.string.save_to_local_success);
                ToastUtils.showToast(msg);
            } else {
                String msg = AppUtils.getStringSafe(R.string.save_to_local_failed);
                ToastUtils.showToast(msg);
            }
            // The task is deleted before its id is dropped from the pending set.
            MediaDownloadManager.getInstance().deleteDownloadTask(taskId, downloadSuccess);
            synchronized (pendingTaskIds) {
                pendingTaskIds.remove(taskId);
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(int taskId, MediaDownloadInfo taskInfo, int statusCode) {
        boolean pending;
        synchronized (pendingTaskIds) {
            pending = pendingTaskIds.contains(taskId);
        }
        if (pending) {
            String msg = AppUtils.getStringSafe(R.string.save_to_local_failed);
            ToastUtils.showToast(msg);
            MediaDownloadManager.getInstance().deleteDownloadTask(taskId, true);
            synchronized (pendingTaskIds) {
                pendingTaskIds.remove(taskId);
            }
        }
    }

    private static class InstanceHolder {
        private static LocalSaveManager INSTANCE = new LocalSaveManager();
    }
}
