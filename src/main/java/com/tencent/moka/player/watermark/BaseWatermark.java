/*
 * A Watermark that reports its frame memory for cache weighting.
 */
package com.tencent.moka.player.watermark;

public abstract class BaseWatermark implements Watermark {

    //水印序列帧占用的内存大小，用于缓存计量
    abstract int getBufferSize();

}
