package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;

/**
 * Handle on one download task: start or cancel it, and query its id, status, progress and time
 * range.
 */
public interface DownloadTaskInfo {
    public void start();
    public void cancel();

    public int getTaskId();
    public TVK_PlayerVideoInfo getVideoInfo();
    public String getDefinition();
    public MediaDownloadInfo getDownloadInfo();
    public int getStatus();
    public float getProgress();

    public long getStartTime();
    public long getEndTime();
}
