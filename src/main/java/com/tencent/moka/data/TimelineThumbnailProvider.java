/*
 * Supplies timeline thumbnail URLs for one clip source from the frame cache of its original track
 * clip. The constructor calls attach, which registers with that cache. getBitmapUrl maps a time to
 * the nearest cached frame file, and detach unregisters and then releases the source itself.
 */
package com.tencent.moka.data;

import com.tencent.moka.base.FrameCaptureManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.view.timeline.VideoTimelineView;

public class TimelineThumbnailProvider implements FrameCaptureManager.FrameCallback, VideoTimelineView.BitmapUrlProvider {

    @Override
    public void onReady() {

    }

    @Override
    public void onFrameSaved(long timestamp, String path) {

    }

    public TimelineThumbnailProvider(VideoClipSource source) {
        this.source = source;
        attach();
    }

    public VideoClipSource source;
    private FrameCaptureManager.ClipFrameCache cachedFrames;

    public float position;

    public void attach() {
        // Does nothing while a cache is held; if the source has no original clip yet, the cache
        // stays null and attach can be called again later.
        if (this.cachedFrames == null) {
            IMediaTrackClip clip = source.getClipInfo().getSourceClip();
            if (clip != null) {
                this.cachedFrames = FrameCaptureManager.getInstance(MokaApplication.getInstance()).getClipCache(clip);
                this.cachedFrames.addListener(this);
            }
        }
    }

    @Override
    public String getBitmapUrl(long time) {
        // Stays null when nothing is attached or when the nearest frame has no saved path.
        String url = null;
        if (this.cachedFrames != null) {
            String path = this.cachedFrames.getFramePath(this.cachedFrames.findNearestFrame(time, 0));
            if (path != null) {
                url = "file://" + path;
            }
        }
        return url;
    }

    public void detach() {
        if (this.cachedFrames != null) {
            this.cachedFrames.removeListener(this);
            this.cachedFrames = null;
        }

        // Runs even when no cache was attached, so detach always releases the source.
        source.release();

    }

}
