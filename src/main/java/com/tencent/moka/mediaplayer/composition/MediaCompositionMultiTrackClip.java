/*
 * Represents one composition clip built by joining several local media files end to end and
 * trimming them as one span. The constructor checks that each path exists and is non-empty, probes
 * it through MediaCompositionHelper.obtainMediaInfo, and keeps the paths and probe results in
 * parallel arrays. It then validates the trim range against getClipDuration, which builds and
 * caches the merged info in getMediaInfo, so that cache is filled by the time the public
 * constructor returns. withIndex relies on that cache when it copies the clip, and the trim
 * bounds, optional scaled duration and media type decide what getTrimDuration and getClipDuration
 * report.
 */
package com.tencent.moka.mediaplayer.composition;

import android.content.Context;

import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;
import com.tencent.moka.mediaplayer.composition.render.VideoFrameCaptureSession;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MediaCompositionMultiTrackClip implements IMediaTrackClip {

    /**
     * Source paths in the order they are joined; index i matches mediaInfos[i].
     */
    protected String[] filePaths;
    protected MediaCompositionHelper.MediaInfo[] mediaInfos;
    /**
     * Cached merge of mediaInfos, filled on the first getMediaInfo call and not recomputed
     * afterwards, so later changes to mediaInfos are not reflected in it.
     */
    protected MediaCompositionHelper.MediaInfo mergedInfo;


    /**
     * Track index obtained from MediaCompositionHelper.getTrackIndex for this clip's media type.
     */
    protected int trackType;
    //片段起始值
    protected long cutStart;
    //片段结束值
    protected long cutEnd;
    /**
     * Override trim length set through setStartTime; 0 means unset, and getTrimDuration then falls
     * back to cutEnd - cutStart.
     */
    protected long scaledDuration;

    protected int mediaType;


    /**
     * Used only by withIndex, which assigns every field itself, so none of the public
     * constructor's file checks or range validation runs.
     */
    private MediaCompositionMultiTrackClip() {
    }

    /**
     * 构造函数
     *
     * @param filePaths 片段文件路径
     * @param mediaType 媒体类型
     * @param start     片段裁剪起始时间
     * @param end       片段裁剪结束时间
     */
    public MediaCompositionMultiTrackClip(List<String> filePaths, int mediaType, long start, long end) {

        // Rejecting an empty list here means filePaths holds at least one entry for every clip
        // built through this constructor.
        if (filePaths == null || filePaths.size() == 0) {
            throw new IllegalArgumentException(
                    "multi clip : filePaths empty");
        }

        String filePath;
        MediaCompositionHelper.MediaInfo mediaInfo;
        this.mediaType = mediaType;
        this.filePaths = new String[filePaths.size()];
        this.mediaInfos = new MediaCompositionHelper.MediaInfo[filePaths.size()];

        for (int i = 0; i < filePaths.size(); ++i) {
            filePath = filePaths.get(i);
            // A missing file and a zero-length file are both rejected before any probing.
            if (!new File(filePath).exists() || new File(filePath).length() == 0) {
                throw new IllegalArgumentException(
                        "multi clip : filePath " + filePath + " not found !");
            }

            // A probe that throws and a probe that returns null both end in the same
            // IllegalArgumentException.
            try {
                mediaInfo = MediaCompositionHelper.obtainMediaInfo(filePath);
            } catch (IOException e) {
                throw new IllegalArgumentException(
                        "multi clip : obtain media info failed");
            }
            if (mediaInfo == null) {
                throw new IllegalArgumentException(
                        "multi clip : obtain media info failed");
            }
            this.filePaths[i] = filePath;
            this.mediaInfos[i] = mediaInfo;
        }

        // This first call to getClipDuration builds and caches mergedInfo. The check uses the raw
        // start before negatives are clamped, so with joined durations of 3000 + 5000 ms, start
        // 8000 throws while start -100 passes and is later set to 0.
        if (start >= getClipDuration()) {
            throw new IllegalArgumentException(
                    "multi clip : start time is greater than duration");
        }

        // An end past the joined duration is clamped here, whereas setTrimRange throws for the
        // same input.
        if (end > getClipDuration()) {
            end = getClipDuration();
        }

        // caught Invalid arguments
        if (start < 0) {
            start = 0;
        }

        // A zero or negative end means up to the end of the joined media; for example start -100
        // and end 0 over 8000 ms give the range 0 to 8000.
        if (end <= 0) {
            end = getClipDuration();
        }

        // Equal start and end pass this check and give a zero-length cut, which setTrimRange would
        // reject.
        if (start > end) {
            throw new IllegalArgumentException(
                    "multi clip : start time is greater than end time");
        }

        this.trackType = MediaCompositionHelper.getTrackIndex(this.mediaType);
        this.cutStart = start;
        this.cutEnd = end;
    }

    @Override
    public int getTrackIndex() {
        return trackType;
    }

    /**
     * Revalidates a new trim range with stricter rules than the constructor: an end past the
     * duration and a start equal to the end both throw, while a negative start still becomes 0 and
     * a non-positive end still means the full duration.
     */
    @Override
    public void setTrimRange(long start, long end) {
        if (start >= getClipDuration()) {
            throw new IllegalArgumentException(
                    "setCutTimeRange: Start time is greater than duration");
        }

        if (end > getClipDuration()) {
            throw new IllegalArgumentException(
                    "setCutTimeRange: Start time is greater than duration");
        }

        // caught Invalid arguments
        if (start < 0) {
            start = 0;
        }

        if (end <= 0) {
            end = getClipDuration();
        }

        if (start >= end) {
            throw new IllegalArgumentException(
                    "setCutTimeRange: Start time is greater than end time");
        }
        this.cutStart = start;
        this.cutEnd = end;
    }

    /**
     * Stores a positive override length that getTrimDuration returns instead of the cut length;
     * because 0 and below are rejected, the override cannot be cleared back to unset once it is
     * set.
     */
    @Override
    public void setStartTime(long duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException(
                    "scale duration ms can not be less than 0"
            );
        }
        this.scaledDuration = duration;
    }

    @Override
    public String getPath() {
        // Reports only the first joined file; the full list comes from getFilePaths.
        return (filePaths == null || filePaths.length == 0) ? "" : filePaths[0];
    }

    @Override
    public long getSourceStart() {
        return cutStart;
    }

    @Override
    public long getSourceEnd() {
        return cutEnd;
    }

    /**
     * 获取媒体文件时长  单位  ms
     *
     * @return ms
     */
    @Override
    public long getClipDuration() {
        // Media type 1 reads the summed video duration, 2 the summed audio duration, and any other
        // value the summed overall duration.
        MediaCompositionHelper.MediaInfo info = getMediaInfo();
        return info == null ? 0 :
                (mediaType == 1


                        ?
                        info.videoDuration : mediaType == 2


                        ?
                        info.audioDuration :
                        info.duration);
    }

    /**
     * 获取裁剪时长  未设置缩放时长时为原始裁剪时长
     *
     * @return 最终裁剪时长
     */
    @Override
    public long getTrimDuration() {
        // Example: a cut from 1000 to 4000 with no override gives 3000; after setStartTime(6000)
        // it gives 6000.
        return (scaledDuration == 0 ? getCutDuration() : scaledDuration);
    }

    @Override
    public MediaCompositionHelper.MediaInfo getMediaInfo() {
        // Returns the cached merge when present, so the work below runs at most once per instance.
        if (mergedInfo != null) {
            return mergedInfo;
        }

        // Metadata such as size, rotation, codecs, bitrates and frame rate comes from the first
        // file only. Durations are then summed over the remaining files, so video durations of
        // 3000 and 5000 merge to 8000.
        MediaCompositionHelper.MediaInfo mediaInfo = new MediaCompositionHelper.MediaInfo();
        if (this.mediaInfos != null && this.mediaInfos.length > 0) {
            mediaInfo.bitrate = this.mediaInfos[0].bitrate;
            mediaInfo.duration = this.mediaInfos[0].duration;
            mediaInfo.width = this.mediaInfos[0].width;
            mediaInfo.height = this.mediaInfos[0].height;
            mediaInfo.rotation = this.mediaInfos[0].rotation;
            mediaInfo.videoDuration = this.mediaInfos[0].videoDuration;
            mediaInfo.frameRate = this.mediaInfos[0].frameRate;
            mediaInfo.videoBitrate = this.mediaInfos[0].videoBitrate;
            mediaInfo.videoCodec = this.mediaInfos[0].videoCodec;
            mediaInfo.keyFrameInterval = this.mediaInfos[0].keyFrameInterval;
            mediaInfo.colorFormat = this.mediaInfos[0].colorFormat;
            mediaInfo.sampleRate = this.mediaInfos[0].sampleRate;
            mediaInfo.channelCount = this.mediaInfos[0].channelCount;
            mediaInfo.audioDuration = this.mediaInfos[0].audioDuration;
            mediaInfo.audioBitrate = this.mediaInfos[0].audioBitrate;
            mediaInfo.audioCodec = this.mediaInfos[0].audioCodec;
            mediaInfo.audioProfile = this.mediaInfos[0].audioProfile;
        }
        for (int i = 1; i < this.mediaInfos.length; i++) {
            mediaInfo.duration += this.mediaInfos[i].duration;
            mediaInfo.videoDuration += this.mediaInfos[i].videoDuration;
            mediaInfo.audioDuration += this.mediaInfos[i].audioDuration;
        }
        this.mergedInfo = mediaInfo;
        return this.mergedInfo;
    }

    @Override
    public PlayerEventHandler createRenderer(Context c) {
        //多文件拼接默认只支持视频关键帧
        if (mediaType == 1) {
            // The session receives this clip itself; any media type other than 1 gets no renderer.
            return new VideoFrameCaptureSession(c, this);
        }
        return null;
    }

    @Override
    public int getAssetType() {
        return mediaType;
    }

    /**
     * 获取裁剪时长
     *
     * @return 裁剪时长
     */
    protected long getCutDuration() {
        return (cutEnd - cutStart);
    }

    public MediaCompositionHelper.MediaInfo[] getMediaInfos() {
        return mediaInfos;
    }

    public String[] getFilePaths() {
        return filePaths;
    }

    /**
     * Two clips are equal when their track index and media type match; paths, trim range and
     * durations are not compared, so clips over different files of the same type compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MediaCompositionMultiTrackClip)) {
            return false;
        }
        //track + type
        int trackType = ((MediaCompositionMultiTrackClip) obj).getTrackIndex();
        int type = ((MediaCompositionMultiTrackClip) obj).getAssetType();
        return (this.trackType != trackType) ? false : this.mediaType == type;
    }

    /**
     * Builds an independent copy for type 1 or 2 and returns null for any other type. The copy
     * takes the requested type as its media type, but its track index is computed from this clip's
     * own media type, and it keeps the same trim range and scaled duration.
     */
    @Override
    public IMediaTrackClip withIndex(int type) {
        IMediaTrackClip dst = null;
        if (type == 2 || type == 1) {
            MediaCompositionMultiTrackClip vac = new MediaCompositionMultiTrackClip();
            int trackIndex = MediaCompositionHelper.getTrackIndex(mediaType);
            vac.trackType = trackIndex;
            vac.mediaType = type;
            vac.cutStart = this.cutStart;
            vac.cutEnd = this.cutEnd;
            vac.scaledDuration = this.scaledDuration;
            // The paths array is cloned and every MediaInfo is rebuilt field by field, so the copy
            // shares no array or info object with this clip.
            vac.filePaths = this.filePaths.clone();
            // For a clip from the public constructor, mergedInfo is already set because
            // getClipDuration ran during construction.
            vac.mergedInfo = new MediaCompositionHelper.MediaInfo();
            vac.mergedInfo.bitrate = this.mergedInfo.bitrate;
            vac.mergedInfo.duration = this.mergedInfo.duration;
            vac.mergedInfo.width = this.mergedInfo.width;
            vac.mergedInfo.height = this.mergedInfo.height;
            vac.mergedInfo.rotation = this.mergedInfo.rotation;
            vac.mergedInfo.videoDuration = this.mergedInfo.videoDuration;
            vac.mergedInfo.frameRate = this.mergedInfo.frameRate;
            vac.mergedInfo.videoBitrate = this.mergedInfo.videoBitrate;
            vac.mergedInfo.videoCodec = this.mergedInfo.videoCodec;
            vac.mergedInfo.keyFrameInterval = this.mergedInfo.keyFrameInterval;
            vac.mergedInfo.colorFormat = this.mergedInfo.colorFormat;
            vac.mergedInfo.audioTrackIndex = this.mergedInfo.audioTrackIndex;
            vac.mergedInfo.sampleRate = this.mergedInfo.sampleRate;
            vac.mergedInfo.channelCount = this.mergedInfo.channelCount;
            vac.mergedInfo.audioDuration = this.mergedInfo.audioDuration;
            vac.mergedInfo.audioBitrate = this.mergedInfo.audioBitrate;
            vac.mergedInfo.audioCodec = this.mergedInfo.audioCodec;
            vac.mergedInfo.audioProfile = this.mergedInfo.audioProfile;

            vac.mediaInfos = new MediaCompositionHelper.MediaInfo[this.mediaInfos.length];
            for (int i = 0; i < vac.mediaInfos.length; i++) {
                vac.mediaInfos[i] = new MediaCompositionHelper.MediaInfo();
                vac.mediaInfos[i].bitrate = this.mediaInfos[i].bitrate;
                vac.mediaInfos[i].duration = this.mediaInfos[i].duration;
                vac.mediaInfos[i].width = this.mediaInfos[i].width;
                vac.mediaInfos[i].height = this.mediaInfos[i].height;
                vac.mediaInfos[i].rotation = this.mediaInfos[i].rotation;
                vac.mediaInfos[i].videoDuration = this.mediaInfos[i].videoDuration;
                vac.mediaInfos[i].frameRate = this.mediaInfos[i].frameRate;
                vac.mediaInfos[i].videoBitrate = this.mediaInfos[i].videoBitrate;
                vac.mediaInfos[i].videoCodec = this.mediaInfos[i].videoCodec;
                vac.mediaInfos[i].keyFrameInterval = this.mediaInfos[i].keyFrameInterval;
                vac.mediaInfos[i].colorFormat = this.mediaInfos[i].colorFormat;
                vac.mediaInfos[i].audioTrackIndex = this.mediaInfos[i].audioTrackIndex;
                vac.mediaInfos[i].sampleRate = this.mediaInfos[i].sampleRate;
                vac.mediaInfos[i].channelCount = this.mediaInfos[i].channelCount;
                vac.mediaInfos[i].audioDuration = this.mediaInfos[i].audioDuration;
                vac.mediaInfos[i].audioBitrate = this.mediaInfos[i].audioBitrate;
                vac.mediaInfos[i].audioCodec = this.mediaInfos[i].audioCodec;
                vac.mediaInfos[i].audioProfile = this.mediaInfos[i].audioProfile;
            }
            dst = vac;
        }
        return dst;
    }
}
