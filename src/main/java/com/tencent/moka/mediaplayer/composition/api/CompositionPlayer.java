/*
 * Describes a player for edited media. One of the open methods picks the source: a video by info
 * with a start and ternimatedTime, a URL, a local file range, a whole IMediaComposition, or a
 * video clip paired with an audio clip and its mix parameters. Callers register MediaPlayerApi
 * listeners and set headers, speed, play range, looping, scale, render mode and audio track. They
 * drive playback with start, pause, stop and release, and read the current position and the
 * playing or paused state.
 */
package com.tencent.moka.mediaplayer.composition.api;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

import java.util.Map;

public interface CompositionPlayer {

    void openVideo(Context context, TVK_UserInfo info, TVK_PlayerVideoInfo playerVideoInfo, String drm, long startTime, long ternimatedTime);

    void openUrl(TVK_UserInfo info, TVK_PlayerVideoInfo playerVideoInfo, String playUrl);

    void openFile(Context context, String filePath, long start, long end);

    void openComposition(Context context, IMediaComposition composition);

    void openClipPair(Context context, IMediaTrackClip video, IMediaTrackClip audio, IAudioMixInputParams audioInputParams);

    void setOnStateChangeListener(MediaPlayerApi.OnStateChangeListener onStateChangeListener);

    void setOnErrorListener(MediaPlayerApi.OnErrorListener onErrorListener);

    void setOnProgressListener(MediaPlayerApi.CompletionListener completionListener);

    void setOnCompletionListener(MediaPlayerApi.OnCompletionListener onCompletionListener);

    void setOnSeekListener(MediaPlayerApi.OnSeekListener onSeekListener);

    void setOnInfoListener(MediaPlayerApi.FrameListener frameListener);

    void setOnVideoSizeChangedListener(MediaPlayerApi.InfoListener infoListener);

    void setHeaders(Map<String, String> headers);

    void setPlaySpeed(float speed);

    void setPlayRange(boolean isPlayTail, long startTime, long ternimatedTime);

    boolean enableAudio(boolean isEnable);

    void setRenderMode(int mode);

    void pause();

    void setLooping(boolean isLooping);

    void setScaleMode (int mode);

    void stop();

    void setAudioTrack(int index);

    void start();

    void release();

    long getCurrentPosition();

    boolean isPlaying();

    boolean isPaused();
}
