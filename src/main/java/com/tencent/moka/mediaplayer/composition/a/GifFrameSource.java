/*
 * Source that hands out the current GIF frame each time getFrame is called.
 */
package com.tencent.moka.mediaplayer.composition.a;

/**
 * Gif动画帧源接口
 */
public interface GifFrameSource {
    GifFrame getFrame();
}
