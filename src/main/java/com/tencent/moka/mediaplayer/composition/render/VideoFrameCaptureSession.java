/*
 * Wraps a VideoFrameCapture for one track clip. The constructor resolves the source url and the
 * start and skip positions once, start() hands them to captureByUrl, and the other methods forward
 * seeking, stopping and listener registration to the capture object. A null clip or a clip whose
 * asset type is not 1 leaves an empty url and zero positions.
 */
package com.tencent.moka.mediaplayer.composition.render;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.CaptureCallbacks;
import com.tencent.moka.mediaplayer.capture.VideoFrameCapture;
import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;
import com.tencent.moka.mediaplayer.composition.exporter.CompositionXmlExporter;
import com.tencent.moka.mediaplayer.util.Logger;

import java.io.IOException;

/**
 *  实现单帧，单帧图片连续截图功能
 * @see VideoFrameCapture
 */
public class VideoFrameCaptureSession implements PlayerEventHandler {
    /* 播放单元*/
    private VideoFrameCapture captureSession;

    /*轨道单元*/
    private IMediaTrackClip clip;

    private Context context;

    /*播放原始地址*/
    private String url;

    private long startPosition;

    private long skipPosition;

    /**
     * 基于单帧的抓图操作
     */
    public VideoFrameCaptureSession(Context context , IMediaTrackClip clip){
        this.context = context;
        this.clip = clip;
        captureSession = new VideoFrameCapture();

        // Only asset type 1 clips get a source. For multi-track clips, the string returned by the
        // XML export is used as the url, and it falls back to empty on IOException.
        if(this.clip != null && this.clip.getAssetType() == 1){
            if(this.clip instanceof MediaCompositionMultiTrackClip){
                try {
                    url = CompositionXmlExporter.exportMultiTrackClip((MediaCompositionMultiTrackClip) this.clip);
                } catch (IOException e) {
                    url = "";
                }
            }else {
                url = this.clip.getPath();
            }
            startPosition = this.clip.getSourceStart();
            // Time left after sourceEnd: a clip duration of 10000 with sourceEnd 8000 gives a
            // skipPosition of 2000.
            skipPosition = this.clip.getClipDuration() - this.clip.getSourceEnd();
        }else {
            url = "";
            startPosition = 0L;
            skipPosition = 0L;
        }
        Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "VideoFrameCaptureSession , url :" + url);
        Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "VideoFrameCaptureSession , startPosition  :" + startPosition  + " , endPosition : " + (this.clip != null ? this.clip.getSourceEnd() : 0L)
                + " , skipPosition :" + skipPosition);
    }

    @Override
    public void start() {
        captureSession.captureByUrl(context , url ,startPosition , skipPosition);
    }

    @Override
    public void release() {
        // Only stops the capture; the clip and context stay referenced.
        captureSession.stop();
    }

    @Override
    public void seekTo(int position) {
        captureSession.seekTo(position);
    }

    /**
     * Each register method returns the capture object's add result. The names differ between the
     * two sides, e.g. progress listeners go to addFrameListener.
     */
    @Override
    public boolean registerProgressListener(CaptureCallbacks.CompletionListener frameListener) {
        return captureSession.addFrameListener(frameListener);
    }

    @Override
    public boolean registerErrorListener(CaptureCallbacks.ErrorListener captureListener) {
        return captureSession.addCaptureListener(captureListener);
    }

    @Override
    public boolean registerStateListener(CaptureCallbacks.PlayerStateListener completeListener) {
        return captureSession.addCompleteListener(completeListener);
    }
}
