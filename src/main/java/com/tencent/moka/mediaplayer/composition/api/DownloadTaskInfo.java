package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;

/**
 * Handle on one download task: start or cancel it, and query its status, priority, progress and
 * time range.
 */
public interface DownloadTaskInfo {
    public void start();
    public void cancel();

    public int getStatus();
    public TVK_PlayerVideoInfo getVideoInfo();
    public String getDefinition();
    public MediaDownloadInfo getDownloadInfo();
    public int getPriority();
    public float getProgress();

    public long getStartTime();
    public long getEndTime();
}
