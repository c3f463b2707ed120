/*
 * Callbacks for media downloads, each tagged with a task id and its MediaDownloadInfo: start,
 * float progress, status changes and completion.
 */
package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;

public interface DownloadListener2 {

    void onDownloadStart(int id, MediaDownloadInfo downloadInfo);

    void onDownloadProgress(int id, MediaDownloadInfo downloadInfo, float progress);

    void onDownloadStatusChanged(int id, MediaDownloadInfo downloadInfo, int status);

    void onDownloadComplete(int id, MediaDownloadInfo downloadInfo);
}
