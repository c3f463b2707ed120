/*
 * Represents one composition clip made of several remotely downloaded segments, each given as a
 * URL paired with its duration in ms rather than probed. The constructor validates each pair,
 * builds a duration-only MediaInfo per segment in an array parallel to the URLs, and then checks
 * the trim range against getClipDuration, whose first call sums the segments into the cached
 * mergedInfo. Trim and duration handling follow the same rules as the local multi-file clip, but
 * this clip creates no renderer and withIndex yields no copy.
 */
package com.tencent.moka.mediaplayer.composition;

import android.content.Context;
import android.util.Pair;

import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;
import com.tencent.moka.utils.StringUtils;

import java.util.List;

public class MediaCompositionOnlineMultiTrackClip implements IMediaTrackClip {
    //分段下载的url列表
    protected String[] filePaths;
    //与分段下载的url列表对应的时长列表
    protected MediaCompositionHelper.MediaInfo[] mediaInfos;
    //分段下载总时长
    protected MediaCompositionHelper.MediaInfo mergedInfo;

    protected int trackType;
    //片段起始值
    protected long cutStart;
    //片段结束值
    protected long cutEnd;
    protected long scaledDuration;
    protected int mediaType;

    /**
     * 构造函数
     *
     * @param sections  url及url对应的时长列表
     * @param mediaType 媒体类型
     * @param start     片段裁剪起始时间
     * @param end       片段裁剪结束时间
     */
    public MediaCompositionOnlineMultiTrackClip(List<Pair<String, Long>> sections, int mediaType, long start, long end) {

        // Rejecting a null or empty list means filePaths holds at least one URL afterwards.
        if (sections == null || sections.size() == 0) {
            throw new IllegalArgumentException(
                    "online multi clip : sections empty is null");
        }

        this.mediaType = mediaType;
        filePaths = new String[sections.size()];
        mediaInfos = new MediaCompositionHelper.MediaInfo[filePaths.length];

        for (int i = 0; i < sections.size(); i++) {
            // Each section must be non-null and have a non-empty URL and a positive duration; the
            // first failing index is named in the message.
            if (sections.get(i) == null) {
                throw new IllegalArgumentException(
                        "online multi clip , section :" + i + " is null ");
            }

            if (StringUtils.isNullOrEmpty(sections.get(i).first)) {
                throw new IllegalArgumentException(
                        "online multi clip , section :" + i + " url is null ");
            }

            if (sections.get(i).second <= 0) {
                throw new IllegalArgumentException(
                        "online multi clip , section :" + i + " duration is less 0 ");
            }

            // Only a duration is known for each URL, so the same value fills the overall, video
            // and audio durations and every other field keeps its default.
            MediaCompositionHelper.MediaInfo mediaInfo = new MediaCompositionHelper.MediaInfo();
            mediaInfo.duration = sections.get(i).second;
            mediaInfo.videoDuration = sections.get(i).second;
            mediaInfo.audioDuration = sections.get(i).second;

            filePaths[i] = sections.get(i).first;
            mediaInfos[i] = mediaInfo;
        }

        // This first call to getClipDuration builds and caches mergedInfo. Example: sections of
        // 4000 and 6000 ms give 10000 for any media type; start 2000 with end 20000 becomes the
        // range 2000 to 10000, and start 10000 throws.
        if (start >= getClipDuration()) {
            throw new IllegalArgumentException(
                    "online multi clip : start time is greater than duration");
        }

        if (end > getClipDuration()) {
            end = getClipDuration();
        }

        // caught Invalid arguments
        if (start < 0) {
            start = 0;
        }

        // A zero or negative end selects the whole joined length.
        if (end <= 0) {
            end = getClipDuration();
        }

        if (start > end) {
            throw new IllegalArgumentException(
                    "online multi clip : start time is greater than end time");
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
     * Unlike the constructor, this method throws for an end past the total length instead of
     * clamping it, and it also rejects a start equal to the end.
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
        MediaCompositionHelper.MediaInfo info = getMediaInfo();
        // Each segment stores equal overall, video and audio durations, so all three branches
        // return the same sum.
        return info == null ? 0 : (mediaType == 1 ? info.videoDuration :
                mediaType == 2 ? info.audioDuration : info.duration);
    }

    /**
     * 获取裁剪时长  未设置缩放时长时为原始裁剪时长
     *
     * @return 最终裁剪时长
     */
    @Override
    public long getTrimDuration() {
        // A positive value from setStartTime takes precedence; otherwise the cut length applies.
        return (scaledDuration == 0 ? getCutDuration() : scaledDuration);
    }

    /**
     * 获取裁剪时长
     *
     * @return 裁剪时长
     */
    protected long getCutDuration() {
        return (cutEnd - cutStart);
    }

    @Override
    public MediaCompositionHelper.MediaInfo getMediaInfo() {
        if (mergedInfo != null) {
            return mergedInfo;
        }

        // Nothing is copied from a first entry here: the sum starts from a fresh MediaInfo, so all
        // non-duration fields of the merged info stay at their defaults.
        MediaCompositionHelper.MediaInfo mediaInfo = new MediaCompositionHelper.MediaInfo();
        for (int i = 0; i < this.mediaInfos.length; i++) {
            mediaInfo.duration += this.mediaInfos[i].duration;
            mediaInfo.videoDuration += this.mediaInfos[i].videoDuration;
            mediaInfo.audioDuration += this.mediaInfos[i].audioDuration;
        }
        this.mergedInfo = mediaInfo;
        return this.mergedInfo;
    }

    public MediaCompositionHelper.MediaInfo[] getMediaInfos() {
        return mediaInfos;
    }

    public String[] getFilePaths() {
        return filePaths;
    }

    @Override
    public PlayerEventHandler createRenderer(Context c) {
        // No renderer is provided for online segments, whatever the media type.
        return null;
    }

    @Override
    public int getAssetType() {
        return mediaType;
    }

    @Override
    public IMediaTrackClip withIndex(int index) {
        // Returns null for every index, so callers get no per-type copy of this clip.
        return null;
    }
}
