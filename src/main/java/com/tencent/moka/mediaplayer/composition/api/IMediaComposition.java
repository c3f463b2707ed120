/*
 * A media asset made of separate video and audio track lists with one overall duration.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.util.List;

public interface IMediaComposition extends IMediaAssert {

    // 获取总时长
    long getDuration();

    // 获取视频轨道列表
    List<IMediaTrack> getVideoTracks();

    // 获取音频轨道列表
    List<IMediaTrack> getAudioTracks();

}
