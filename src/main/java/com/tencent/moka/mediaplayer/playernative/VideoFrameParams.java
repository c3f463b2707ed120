package com.tencent.moka.mediaplayer.playernative;

/** One decoded picture of a track: its planes, the source and shown sizes and rotation. */
public class VideoFrameParams {
    public int trackID;
    public byte[] yData;
    public byte[] uData;
    public byte[] vData;
    public int srcWidth;
    public int srcHeight;
    public int dstWidth;
    public int dstHeight;
    public int rotation;
}
