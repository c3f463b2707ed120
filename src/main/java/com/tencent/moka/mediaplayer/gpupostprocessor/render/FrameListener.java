package com.tencent.moka.mediaplayer.gpupostprocessor.render;

public interface FrameListener {}
