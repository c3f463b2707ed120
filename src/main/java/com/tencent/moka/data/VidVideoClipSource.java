/*
 * Downloads the clip's vid range through the shared download manager and turns download events
 * into source states. It registers itself as a download listener and ignores events for other task
 * ids. On completion it builds a multi-track clip from the section files, stores it on the clip
 * info and becomes ready; any reported status change marks it as failed. release unregisters the
 * listener and deletes the task.
 */
package com.tencent.moka.data;

import android.content.Context;

import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.config.Timeouts;
import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * VID 视频源
 */
public class VidVideoClipSource extends VideoClipSource implements DownloadListener2 {
    private VidVideoClipInfo clipInfo;

    private int taskId;

    public VidVideoClipSource(Context context, VidVideoClipInfo clipInfo) {
        super(context);
        this.clipInfo = clipInfo;

        MediaDownloadManager downloadManager = MediaDownloadManager.getInstance();
        downloadManager.addDownloadListener(VidVideoClipSource.this);

        // Ranges no longer than the cached-clip limit use a cached download in mode 1. Longer
        // ones use a plain download in mode 0. load passes the mode to updateTaskState.
        if (clipInfo.getEndTime() - clipInfo.getStartTime() <= Timeouts.getMaxCachedClipDuration()) {
            taskId = downloadManager.startCachedDownload(clipInfo.getVid(), 2, clipInfo.getStartTime(), clipInfo.getEndTime());   //添加下载任务
            downloadMode = 1;
        } else {
            taskId = downloadManager.startDownload(clipInfo.getVid(), 2, clipInfo.getStartTime(), clipInfo.getEndTime());   //添加下载任务
            downloadMode = 0;
        }

        // load runs inside the constructor, so a task that has already finished makes the source
        // ready before any listener can be added; read getState after adding a listener.
        load();
    }

    /**
     * Field initializers run before the constructor body, so this declaration does not overwrite
     * the mode chosen in the constructor.
     */
    private int downloadMode = 0;

    @Override
    public void load() {
        MediaDownloadManager downloadManager = MediaDownloadManager.getInstance();

        DownloadTaskInfo downloadInfo = downloadManager.getTaskInfo(taskId);
        // A task that has already finished goes straight to the completion handler instead of
        // waiting for a callback.
        if (downloadInfo != null && downloadInfo.getStatus() == 4) {
            onDownloadComplete(taskId, downloadInfo.getDownloadInfo());
        } else {
            setState(1);
            downloadManager.updateTaskState(taskId, downloadMode);  //开始下载
        }
    }

    @Override
    public VideoClipInfo getClipInfo() {
        return clipInfo;
    }

    @Override
    public void onDownloadStart(int task, MediaDownloadInfo downloadInfo) {

    }

    @Override
    public void onDownloadProgress(int task, MediaDownloadInfo downloadInfo, float percent) {
        // Progress is logged for every task the manager reports, but only this task's progress is
        // stored, and setProgress drops it unless the state is loading.
        Logger.infoFormatted("VidTimelineClipInfo", "onDownloadProcess(taskId=%d, percent=%.2f", task, percent);
        if (task == this.taskId) {
            setProgress(percent);
        }

    }

    @Override
    public void onDownloadComplete(int task, MediaDownloadInfo downloadInfo) {
        if (task == taskId) {
            // Section file paths are collected in section order, which becomes the file order of
            // the multi-track clip.
            List<MediaDownloadInfo.Section> sections = downloadInfo.getSections();
            List<String> paths = new ArrayList<>(sections.size());
            for (int i = 0, size = sections.size(); i < size; i++) {
                MediaDownloadInfo.Section section = sections.get(i);
                paths.add(section.getFilePath());
            }

            //添加片源
            try {
                MediaCompositionMultiTrackClip trackClip = new MediaCompositionMultiTrackClip(paths,
                        1, downloadInfo.getStartTime(), downloadInfo.getEndTime());
                clipInfo.setTrackClip(trackClip);
                setState(3);

            } catch (Exception e) {
                MokaLog.logException("onDownloadFinished", e);
                // A failed clip build is passed to the status handler, which sets the error state
                // for this task.
                onDownloadStatusChanged(task, downloadInfo, -100001);
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(int task, MediaDownloadInfo downloadInfo, int status) {
        if (task == taskId) {
            // Every status change reported for this task is treated as an error, whatever the
            // status value is.
            setState(2);
        }
    }

    @Override
    public void release() {
        MediaDownloadManager downloadManager = MediaDownloadManager.getInstance();
        downloadManager.removeDownloadListener(VidVideoClipSource.this);
        downloadManager.deleteDownloadTask(taskId, false);
    }
}
