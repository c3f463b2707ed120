package com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer;

/** The buffer set of a quad target. */
public class DefaultBufferSet extends BufferSet {
}
