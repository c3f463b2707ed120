/*
 * Wraps a track clip together with a download task id and forwards each clip call to whichever
 * inner clip it currently holds. awaitClip blocks until the task reports completion, then asks a
 * factory for a playable clip and swaps it in. After that, ready stays true and later calls return
 * at once. The fields are volatile so other threads see the swapped clip and the ready flag, and
 * awaitClip is synchronized, so concurrent waiters run one after another.
 */
package com.tencent.moka.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;

/**
 * 包含片源下载信息的片源
 */
public class DownloadingMediaTrackClip implements IMediaTrackClip {

    private volatile IMediaTrackClip clip;
    private volatile int taskId;
    private volatile boolean ready;

    /**
     * Builds the usable clip from the placeholder clip and the finished task info; returning null
     * makes awaitClip report a download failure.
     */
    public interface ClipFactory {
        IMediaTrackClip create(@NonNull IMediaTrackClip clip, @NonNull DownloadTaskInfo info);

    }

    public DownloadingMediaTrackClip(IMediaTrackClip clip, int taskId) {
        this.clip = clip;
        this.taskId = taskId;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Looked up from the download manager on each call; awaitClip treats a null result as a task
     * that does not exist.
     */
    public DownloadTaskInfo getDownloadInfo() {
        return MediaDownloadManager.getInstance().getTaskInfo(taskId);
    }

    /**
     * 等待下载，成功后替换为可用片源
     *
     * @param timeout 超时时间 ms
     * @return 1: 成功 0: 超时 -1: 下载失败 -2: 任务不存在
     **/
    public synchronized int awaitClip(int timeout, @NonNull ClipFactory factory) {
        if (ready) return 1;
        MediaDownloadManager downloadManager = MediaDownloadManager.getInstance();
        //获取片源下载状态
        DownloadTaskInfo downloadInfo = downloadManager.getTaskInfo(taskId);
        if (downloadInfo != null) {
            if (downloadInfo.getStatus() == 4) { //下载是否完成
                IMediaTrackClip cachedClip = factory.create(clip, downloadInfo);
                if (cachedClip != null) {
                    ready = true;
                    clip = cachedClip;
                    return 1;
                }
            }

            // Reached when the task is unfinished, and also when the factory returned null for a
            // finished task; in that case the first loop pass sees status 4 again, calls the
            // factory once more and returns -1 if it still yields null.
            downloadManager.startTask(taskId);  //开始下载

            // A negative timeout means waiting with no practical limit. The budget drops by 100
            // before each sleep, so a timeout of 250 passes at 150, 50 and -50, about three 100 ms
            // sleeps, before 0 is returned; a timeout of 0 still checks once and sleeps once.
            if (timeout < 0) {
                timeout = Integer.MAX_VALUE;
            }
            while (timeout >= 0) {
                timeout -= 100;
                // The status is read again from the same info object on every pass.
                switch (downloadInfo.getStatus()) {
                    case 4: { // 下载完成
                        IMediaTrackClip cachedClip = factory.create(clip, downloadInfo);
                        if (cachedClip != null) {
                            ready = true;
                            clip = cachedClip;
                            return 1;
                        }
                    }
                    return -1;
                    case 5:
                    case 6: // 下载失败
                        return -1;
                    default:
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return 0;
                        }
                }
            }
        } else {
            return -2;
        }

        return 0;
    }

    public IMediaTrackClip getClip() {
        return clip;
    }

    @Override
    public int getTrackIndex() {
        return clip.getTrackIndex();
    }

    @Override
    public void setTrimRange(long start, long end) {
        clip.setTrimRange(start, end);
    }

    @Override
    public void setStartTime(long time) {
        clip.setStartTime(time);
    }

    @Override
    public String getPath() {
        return clip.getPath();
    }

    @Override
    public long getSourceStart() {
        return clip.getSourceStart();
    }

    @Override
    public long getSourceEnd() {
        return clip.getSourceEnd();
    }

    @Override
    public long getClipDuration() {
        return clip.getClipDuration();
    }

    @Override
    public long getTrimDuration() {
        return clip.getTrimDuration();
    }

    @Override
    public MediaCompositionHelper.MediaInfo getMediaInfo() {
        return clip.getMediaInfo();
    }

    @Override
    public PlayerEventHandler createRenderer(Context context) {
        return clip.createRenderer(context);
    }

    /**
     * A waiting wrapper cannot be given a new index; calling this throws.
     */
    @Override
    public IMediaTrackClip withIndex(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAssetType() {
        return clip.getAssetType();
    }

}
