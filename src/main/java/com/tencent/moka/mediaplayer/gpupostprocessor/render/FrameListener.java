package com.tencent.moka.mediaplayer.gpupostprocessor.render;

/** The renderer made the texture the decoder's frames arrive in (-1 when it couldn't). */
public interface FrameListener {

    void onFrameAvailable(int textureId);
}
