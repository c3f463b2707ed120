package com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer;

public class DefaultBufferSet {}
