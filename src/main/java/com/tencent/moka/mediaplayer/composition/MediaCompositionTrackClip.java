/*
 * Describes one local media file as a composition track of a single media type, with a trim window
 * in source time and an optional target length. The constructor checks the file, reads its media
 * info through MediaCompositionHelper, and then opens the window over the whole length of the
 * chosen type. getTrimDuration reports the target length once one is set, and otherwise the
 * window's length. withIndex derives a clip of the other type that shares the same info and
 * settings.
 */
package com.tencent.moka.mediaplayer.composition;

import android.content.Context;

import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;
import com.tencent.moka.mediaplayer.composition.render.VideoFrameCaptureSession;

import java.io.File;
import java.io.IOException;

/**
 * Clip of one local file, as video (mediaType 1) or audio (2). It starts untrimmed; setTrimRange
 * cuts it and setStartTime scales it to another duration.
 */
public class MediaCompositionTrackClip implements IMediaTrackClip {

    protected String filePath;
    protected MediaCompositionHelper.MediaInfo mediaInfo;
    protected int trackType;
    /**
     * setTrimRange keeps 0 <= cutStart < cutEnd <= getClipDuration(); these values are source-time
     * ms.
     */
    protected long cutStart;
    protected long cutEnd;
    /**
     * 0 means the clip is unscaled. setStartTime accepts only positive values, so once set, this
     * never goes back to 0.
     */
    protected long scaledDuration;
    protected int mediaType;

    /**
     * Skips the file checks. It is used only by withIndex, which fills every field itself.
     */
    private MediaCompositionTrackClip() {
    }

    /** Throws IllegalArgumentException when the file is missing, empty or no media. */
    public MediaCompositionTrackClip(String filePath, int mediaType) {
        if (filePath == null || !new File(filePath).exists() || new File(filePath).length() == 0) {
            throw new IllegalArgumentException("clip : filePath " + filePath + " not found !");
        }
        try {
            this.mediaInfo = MediaCompositionHelper.obtainMediaInfo(filePath);
        } catch (IOException e) {
            throw new IllegalArgumentException("clip : obtain media info failed");
        }
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.trackType = MediaCompositionHelper.getTrackIndex(mediaType);
        this.cutStart = 0;
        // This must run after mediaInfo and mediaType are set, because getClipDuration reads both.
        // It leaves the clip untrimmed.
        this.cutEnd = getClipDuration();
    }

    @Override
    public String getPath() {
        return filePath;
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
        // Type 1 takes the video stream's length, type 2 the audio's, and any other type the
        // container's. The result is 0 without media info.
        return mediaInfo == null ? 0 : mediaType == 1 ? mediaInfo.videoDuration : mediaType == 2 ? mediaInfo.audioDuration : mediaInfo.duration;
    }

    @Override
    public long getTrimDuration() {
        return scaledDuration == 0 ? cutEnd - cutStart : scaledDuration;
    }

    @Override
    public int getTrackIndex() {
        return trackType;
    }

    /** The same rules as MediaCompositionMultiTrackClip.setTrimRange. */
    @Override
    public void setTrimRange(long start, long end) {
        // The bounds are checked before the clamping below, so a negative start or a non-positive
        // end gets past here. For example, on a 10000 ms clip, (-5, 0) becomes the whole 0..10000,
        // while (3000, 2000) fails at the order check.
        if (start >= getClipDuration() || end > getClipDuration()) {
            throw new IllegalArgumentException("setCutTimeRange: time is greater than duration");
        }
        if (start < 0) {
            start = 0;
        }
        if (end <= 0) {
            end = getClipDuration();
        }
        if (start >= end) {
            throw new IllegalArgumentException("setCutTimeRange: Start time is greater than end time");
        }
        this.cutStart = start;
        this.cutEnd = end;
    }

    @Override
    public void setStartTime(long duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("scale duration ms can not be less than 0");
        }
        // Sets the length the window plays in, whatever its trim. For example, a 2000..7000 window
        // reports 5000 from getTrimDuration, and 10000 after this is called with 10000.
        this.scaledDuration = duration;
    }

    @Override
    public PlayerEventHandler createRenderer(Context context) {
        // Only video clips get a renderer; the other types get null.
        return mediaType == 1 ? new VideoFrameCaptureSession(context, this) : null;
    }

    @Override
    public IMediaTrackClip withIndex(int type) {
        // Types other than 1 and 2 give null rather than a copy.
        if (type != 1 && type != 2) {
            return null;
        }
        MediaCompositionTrackClip copy = new MediaCompositionTrackClip();
        copy.filePath = filePath;
        // The copy shares this clip's MediaInfo object.
        copy.mediaInfo = mediaInfo;
        copy.mediaType = type;
        copy.trackType = MediaCompositionHelper.getTrackIndex(type);
        // The trim window and the scale carry over as they are.
        copy.cutStart = cutStart;
        copy.cutEnd = cutEnd;
        copy.scaledDuration = scaledDuration;
        return copy;
    }

    @Override
    public MediaCompositionHelper.MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public int getAssetType() {
        return mediaType;
    }
}
