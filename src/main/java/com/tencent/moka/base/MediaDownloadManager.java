/*
 * Wraps the media player's download engine as an app-wide singleton. init points the engine at a
 * mediaDownload folder and registers one internal listener, whose callbacks are logged and relayed
 * to every listener added through addDownloadListener. Tasks are created through the add methods
 * and then either started directly or placed in a queue that runs one task at a time. Completion,
 * status changes and deletion all go through removeFinishedTask, which drops the task from the
 * queue and starts the next one when the finished task was the running head. init must run before
 * any task is created, because the add calls pass the stored context.
 */
package com.tencent.moka.base;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.player.PlayerEventBridge;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.CallbackList;

import java.io.File;
import java.util.LinkedList;

public class MediaDownloadManager {

    private final String logTag = "MediaDownloadManager";
    private Context context;
    /**
     * Task ids waiting for serial execution; while queueBusy is 1 the head is the task currently
     * started, and the rest wait behind it.
     */
    private LinkedList<Integer> taskQueue = new LinkedList<>();
    /**
     * 1 while the queue head has been started and has not finished, 0 otherwise;
     * removeFinishedTask resets it only when the finished task is the head.
     */
    private int queueBusy = 0;
    /**
     * The engine singleton from the composition package, which has the same simple name as this
     * class, hence the fully qualified type.
     */
    com.tencent.moka.mediaplayer.composition.download.MediaDownloadManager downloader =
            com.tencent.moka.mediaplayer.composition.download.MediaDownloadManager.getInstance();

    /**
     * The single listener handed to the engine in init; each callback logs and then passes the
     * same arguments on to all registered listeners.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onDownloadStart(final int taskId, final MediaDownloadInfo downloadInfo) {
            MokaLog.debug(logTag, "onDownloadVideoInfo taskId=" + taskId + " downloadInfo=" + downloadInfo);
            listeners.dispatch(new CallbackList.Notifier<DownloadListener2>() {
                @Override
                public void onNotify(DownloadListener2 downloadListener2) {
                    downloadListener2.onDownloadStart(taskId, downloadInfo);
                }
            });
        }

        @Override
        public void onDownloadProgress(final int taskId, final MediaDownloadInfo downloadInfo, final float percent) {
            MokaLog.debug(logTag, "onDownloadProcess taskId=" + taskId + " percent=" + percent + " downloadInfo=" + downloadInfo);
            listeners.dispatch(new CallbackList.Notifier<DownloadListener2>() {
                @Override
                public void onNotify(DownloadListener2 downloadListener2) {
                    downloadListener2.onDownloadProgress(taskId, downloadInfo, percent);
                }
            });
        }

        @Override
        public void onDownloadComplete(final int taskId, final MediaDownloadInfo downloadInfo) {
            MokaLog.debug(logTag, "onDownloadFinished taskId=" + taskId +
                    " downloadInfo=" + downloadInfo);
            // Queue bookkeeping runs before listeners are notified, so a listener that reacts by
            // queuing more work finds the queue already advanced.
            removeFinishedTask(taskId);
            listeners.dispatch(new CallbackList.Notifier<DownloadListener2>() {
                @Override
                public void onNotify(DownloadListener2 downloadListener2) {
                    downloadListener2.onDownloadComplete(taskId, downloadInfo);
                }
            });
        }

        @Override
        public void onDownloadStatusChanged(final int taskId, final MediaDownloadInfo downloadInfo, final int errCode) {
            MokaLog.debug(logTag, "onDownloadFailed taskId=" + taskId + " errorCode=" + errCode +
                " downloadInfo=" + downloadInfo);
            // Any status change counts as the end of the task for queue purposes, so it frees the
            // serial slot just like a completion.
            removeFinishedTask(taskId);
            listeners.dispatch(new CallbackList.Notifier<DownloadListener2>() {
                @Override
                public void onNotify(DownloadListener2 downloadListener2) {
                    downloadListener2.onDownloadStatusChanged(taskId, downloadInfo, errCode);
                }
            });
        }
    };

    /**
     * Outside listeners; the internal listener reads this field only when a callback fires.
     */
    private final CallbackList<DownloadListener2> listeners;

    private MediaDownloadManager() {
        listeners = new CallbackList<>();
    }

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and class
     * initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static MediaDownloadManager instance = new MediaDownloadManager();
    }

    public static MediaDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Removes a task from the queue if it is there and ignores ids that are not queued. Example:
     * with queue [5, 7, 9] and 5 running, finishing 5 clears queueBusy, leaves [7, 9] and starts
     * 7; finishing or deleting 9 just leaves [5, 7], and 5 keeps running.
     */
    private void removeFinishedTask(int taskId) {
        MokaLog.info(logTag, "checkDownloadQueue taskId=" + taskId);
        if (isQueued(taskId)) {
            if (taskQueue.getFirst() == taskId) {
                queueBusy = 0;
                taskQueue.removeFirst();
                startNextTask();
            } else {
                taskQueue.remove(Integer.valueOf(taskId));
            }
        }
    }

    public void init(Context appContext) {
        context = appContext;
        // The path is the app's external files directory followed by a mediaDownload subfolder.
        String downloadDir = "" + appContext.getExternalFilesDir(null) + File.separatorChar + "mediaDownload";
        downloader.init(appContext, downloadDir, downloadListener);
    }

    /**
     * Passes a null transcode format and returns whatever task id addDownloadTask gives back.
     */
    public int startDownload(String playUrl, int definition, long startOffset, long endOffset) {
        return startDownloadWithFormat(playUrl, null, definition, startOffset, endOffset);
    }

    public int startDownloadWithFormat(String playUrl, String transcodeFmt, int definition,
                                      long startOffset, long endOffset) {
        TVK_UserInfo userInfo = PlayerEventBridge.buildUserInfo();
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, playUrl, null);
        return downloader.addDownloadTask(context, userInfo, videoInfo, transcodeFmt,
                definition, startOffset, endOffset);
    }

    public int startCachedDownload(String playUrl, int definition, long startOffset, long endOffset) {
        return startCachedDownloadWithFormat(playUrl, null, definition, startOffset, endOffset);
    }

    /**
     * Takes the same inputs as startDownloadWithFormat but registers the task through
     * addTranscodeTask instead of addDownloadTask.
     */
    public int startCachedDownloadWithFormat(String playUrl, String transcodeFmt, int definition,
                                      long startOffset, long endOffset) {
        TVK_UserInfo userInfo = PlayerEventBridge.buildUserInfo();
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, playUrl, null);
        return downloader.addTranscodeTask(context, userInfo, videoInfo, transcodeFmt,
                definition, startOffset, endOffset);
    }

    /**
     * Starts the task at once through the engine, bypassing the queue and leaving queueBusy
     * untouched.
     */
    public void startTask(int taskId) {
        updateTaskState(taskId, 0);
    }

    /**
     * State 1 appends the task to the serial queue unless it is already there, so a duplicate
     * request neither queues it twice nor restarts it. State 0 starts it directly, and any other
     * value does nothing.
     */
    public void updateTaskState(int taskId, int taskState) {
        if (taskState == 1) {
            if (!isQueued(taskId)) {
                taskQueue.add(taskId);
                startNextTask();
            }
        } else if (taskState == 0) {
            downloader.startTask(taskId);
        }
    }

    /**
     * A linear scan; each Integer element is unboxed for the comparison, so equal ids always
     * match.
     */
    private boolean isQueued(int taskId) {
        for (Integer queuedTaskId : taskQueue) {
            if (queuedTaskId == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the queue head only when nothing is running; with an empty queue or a busy slot it
     * does nothing. Example: queue [7] with queueBusy 0 starts 7 and sets queueBusy to 1, and
     * later calls leave the queue alone until 7 finishes.
     */
    private synchronized void startNextTask() {
        if (queueBusy == 0) {
            if (taskQueue.size() > 0) {
                int taskId = taskQueue.getFirst();
                downloader.startTask(taskId);
                queueBusy = 1;
                MokaLog.info(logTag, "startTransCodeSync taskId=" + taskId);
            }
        }
    }

    public DownloadTaskInfo getTaskInfo(int taskId) {
        return downloader.getTask(taskId);
    }

    public boolean isTaskComplete(int taskId) {
        return downloader.isCompleted(taskId);
    }

    /**
     * The task is taken out of the queue before the engine deletes it, so deleting the running
     * head starts the next queued task.
     */
    public void deleteDownloadTask(int taskId, boolean deleteFile) {
        MokaLog.debug(logTag, "deleteDownloadTask taskId=" + taskId + " deleteFile=" + deleteFile);
        removeFinishedTask(taskId);
        downloader.deleteTask(taskId, deleteFile);
    }

    public void addDownloadListener(DownloadListener2 listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }
}
