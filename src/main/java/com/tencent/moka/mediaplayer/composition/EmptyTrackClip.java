/*
 * A clip with an empty path and no renderer, which only fills time on a track. setTrimRange sets
 * its range, and setStartTime sets an optional scaled length that overrides the range's length in
 * getTrimDuration. withIndex copies both into a new clip of another media type. getMediaInfo
 * reports the trim duration as the video or the audio length.
 */
package com.tencent.moka.mediaplayer.composition;

import android.content.Context;

import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;

/**
 * A placeholder clip with no source: it only takes up its trim range's time on its track
 * (silence on an audio track, nothing on a video track).
 */
public class EmptyTrackClip implements IMediaTrackClip {

    private final int mediaType;
    private long cutStart;
    private long cutEnd;
    private long scaledDuration;

    public EmptyTrackClip(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public long getSourceStart() {
        return cutStart;
    }

    @Override
    public long getSourceEnd() {
        return cutEnd;
    }

    @Override
    public long getClipDuration() {
        return cutEnd - cutStart;
    }

    @Override
    public long getTrimDuration() {
        // A scaled length of 0 means unset: a range of 1000 to 4000 gives 3000, until
        // setStartTime(5000) makes it 5000.
        return scaledDuration == 0 ? cutEnd - cutStart : scaledDuration;
    }

    @Override
    public int getTrackIndex() {
        return MediaCompositionHelper.getTrackIndex(mediaType);
    }

    @Override
    public void setStartTime(long duration) {
        // Zero and negative values are rejected, so a stored 0 can only mean setStartTime was
        // never called.
        if (duration <= 0) {
            throw new IllegalArgumentException("scale duration ms can not be less than 0");
        }
        this.scaledDuration = duration;
    }

    @Override
    public void setTrimRange(long start, long end) {
        // This requires 0 <= start < end, so once a range is set the clip length is positive;
        // before any call both ends are 0 and the length is 0.
        if (start < 0 || start >= end) {
            throw new IllegalArgumentException("setCutTimeRange: Start time is greater than end time");
        }
        this.cutStart = start;
        this.cutEnd = end;
    }

    @Override
    public PlayerEventHandler createRenderer(Context context) {
        return null;
    }

    @Override
    public IMediaTrackClip withIndex(int type) {
        EmptyTrackClip copy = new EmptyTrackClip(type);
        copy.cutStart = cutStart;
        copy.cutEnd = cutEnd;
        copy.scaledDuration = scaledDuration;
        return copy;
    }

    @Override
    public MediaCompositionHelper.MediaInfo getMediaInfo() {
        MediaCompositionHelper.MediaInfo info = new MediaCompositionHelper.MediaInfo();
        info.duration = getTrimDuration();
        // Type 1 fills videoDuration, and any other type fills audioDuration.
        if (mediaType == 1) {
            info.videoDuration = info.duration;
        } else {
            info.audioDuration = info.duration;
        }
        return info;
    }

    @Override
    public int getAssetType() {
        return mediaType;
    }
}
