package com.tencent.moka.mediaplayer.api;

import android.content.Context;

import com.tencent.moka.mediaplayer.renderview.VideoRenderView;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

/**
 * Makes the views video is rendered into: createVideoView over a SurfaceView, createVideoView_Scroll
 * over a TextureView, which moves with scrolling content.
 */
public class VideoPlayer {

    public VideoRenderer createVideoView(Context context) {
        return new VideoRenderView(context, false);
    }

    public VideoRenderer createVideoView_Scroll(Context context) {
        return new VideoRenderView(context, true);
    }
}
