package com.tencent.moka.player.watermark;

import android.graphics.Bitmap;

/**
 * 本类是水印图片的抽象接口，提供了动画序列缩略图相关的方法。
 */
public interface Watermark {

    /**
     * A sequence of getCount frames spaced getFrameInterval apart. getBitmapAtTime takes
     * milliseconds.
     */
    int getCount(); //动画序列帧个数
    float getFrameInterval();   //帧时间间隔
    float getDuration();    //帧总时长
    int getWidth();         //单帧图片宽度
    int getHeight();        //单帧图片高度
    Bitmap getBitmapByIndex(int index); //通过动画帧索引获取动画帧
    Bitmap getBitmapAtTime(long ms);    //通过动画帧时间戳获取动画帧

}
