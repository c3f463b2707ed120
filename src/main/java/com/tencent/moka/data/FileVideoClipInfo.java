/*
 * Describes a clip backed by a local file path; each preview or export request builds a new track
 * clip for that path, and the two differ only in the mode argument, 1 or 2.
 */
package com.tencent.moka.data;

import com.tencent.moka.mediaplayer.composition.MediaCompositionTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;

/**
 * 本地视频文件片段
 */
public class FileVideoClipInfo extends VideoClipInfo {

    private MediaCompositionTrackClip trackClip;

    public FileVideoClipInfo(String path) {
        this.trackClip = new MediaCompositionTrackClip(path, 1);
    }

    @Override
    protected IMediaTrackClip createPreviewClip() {
        // If the constructor throws, the error is printed and null is returned, which
        // getPreviewClip and getExportClip pass on as no clip.
        MediaCompositionTrackClip previewClip = null;
        try {
            previewClip = new MediaCompositionTrackClip(this.trackClip.getPath(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previewClip;
    }

    @Override
    protected IMediaTrackClip createExportClip() {
        MediaCompositionTrackClip exportClip = null;
        try {
            exportClip = new MediaCompositionTrackClip(this.trackClip.getPath(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exportClip;
    }

    @Override
    public IMediaTrackClip getSourceClip() {
        return this.trackClip;
    }

}
