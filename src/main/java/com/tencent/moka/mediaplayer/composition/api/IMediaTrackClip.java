package com.tencent.moka.mediaplayer.composition.api;

import android.content.Context;

import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;

public interface IMediaTrackClip extends IMediaAssert {

    // 获取片段路径
    String getPath();

    // 获取起始时间
    long getSourceStart();

    // 获取结束时间
    long getSourceEnd();

    // 获取trim操作前片段时长
    long getClipDuration();

    // 获取trim操作后片段时长
    long getTrimDuration();

    // 获取所在轨道索引
    int getTrackIndex();

    // 设置起始时间
    void setStartTime(long startTime);

    // trim截取
    void setTrimRange(long startPos, long endPos);

    PlayerEventHandler createRenderer(Context context);

    IMediaTrackClip withIndex(int index);

    /**
     * Export reads rotation, width, height and frame rate from here. A rotation of 90 or 270 swaps
     * the output width and height.
     */
    MediaCompositionHelper.MediaInfo getMediaInfo();

    /** The key of the clip's thumbnails: "file://" + duration + "@" + path, as the timeline builds it. */
    default String getThumbnailUrl() {
        return "file://" + getClipDuration() + "@" + getPath();
    }

}
