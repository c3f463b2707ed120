package com.tencent.moka.mediaplayer.gpupostprocessor.render.buffer;

public class BufferSet {}
