/*
 * Describes a time range of a video identified by a vid. The owning source stores the downloaded
 * multi-file track clip through setTrackClip. Until then, or if any of its files has gone missing,
 * the preview and export clips are null. The thumbnail bitmap is transient and is also kept in a
 * weak cache under a key, so it can be fetched again after deserialization while the cache still
 * holds it.
 */
package com.tencent.moka.data;

import android.graphics.Bitmap;

import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.utils.FileUtil;
import com.tencent.qqlive.imagelib.cache.WeakBitmapCache;

import java.util.Arrays;

/**
 * VID 视频片段
 */
public class VidVideoClipInfo extends VideoClipInfo {
    private long startTime;
    private long endTime;
    private String vid;
    private transient Bitmap thumbnail;
    private String thumbnailKey;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getVid() {
        return vid;
    }

    public VidVideoClipInfo(String vid, long start, long end, Bitmap thumbnail) {
        this.vid = vid;
        this.startTime = start;
        this.endTime = end;
        this.thumbnail = thumbnail;
        if (thumbnail != null) {
            this.thumbnailKey = WeakBitmapCache.getInstance().addBitmap(thumbnail);
        }
    }

    private MediaCompositionMultiTrackClip trackClip;

    public void setTrackClip(MediaCompositionMultiTrackClip track) {
        this.trackClip = track;
    }

    @Override
    protected IMediaTrackClip createPreviewClip() {
        if (trackClip != null && FileUtil.allExist(trackClip.getFilePaths())) {
            // The new clip reuses the stored clip's file list and source start and end, so the
            // downloaded range is kept; it differs from the export clip only in the mode argument.
            return new MediaCompositionMultiTrackClip(Arrays.asList(trackClip.getFilePaths()), 1, trackClip.getSourceStart(), trackClip.getSourceEnd());
        }
        return null;
    }

    @Override
    protected IMediaTrackClip createExportClip() {
        if (trackClip != null && FileUtil.allExist(trackClip.getFilePaths())) {
            return new MediaCompositionMultiTrackClip(Arrays.asList(trackClip.getFilePaths()), 2, trackClip.getSourceStart(), trackClip.getSourceEnd());
        }
        return null;
    }

    @Override
    public IMediaTrackClip getSourceClip() {
        return this.trackClip;
    }

    @Override
    public Bitmap getThumbnail() {
        if (thumbnail == null && thumbnailKey != null) {
            // Can still be null if the weak cache has already dropped the bitmap.
            thumbnail = WeakBitmapCache.getInstance().getBitmap(thumbnailKey);
        }
        return thumbnail;
    }
}
