/*
 * Defines the calls the native player makes back into Java: event notices with ids and parameters,
 * decoded video, audio, subtitle and user data, requests to create, update and release decoders
 * and feed them stream data, and reads of encrypted streams. The decryptIO methods are keyed by
 * stream URL.
 */
package com.tencent.moka.mediaplayer.playernative;

/**
 * What the native player calls back: its events (0 prepared with width/height, 1 complete,
 * 2 seek done, 3 size changed, ...), decoded data, decoder requests and encrypted-file reads.
 */
public interface IPlayerNativeCallBack {

    void onEvent(int id, byte[] data, long param1, long param2);

    void onVideoData(byte[] yuvData, int yuvDataLen, int width, int height, int format, long pts);

    /**
     * Planar YUV with a separate stride per plane, which may exceed the width.
     */
    void onVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride, int vDataStride, int width, int height, long cts, int refCount);

    /**
     * Several frames sharing one timestamp cts; frameNum gives how many entries of the array are
     * filled.
     */
    void onVideoData(VideoFrameParams[] videoFramesParams, long cts, int frameNum);

    void onExtraVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride, int vDataStride, int refCount);

    void onAudioData(byte[] data, int length, int bytesPerFrame, long pts);

    void onSubtitleData(byte[] data, int datasize, int type, byte[] extraData, int extralen);

    void onUserData(int dataType, byte[] userData, int userDataLen);

    int createAVCDecoder(int width, int height, byte[] csdData0, byte[] csdData1);

    int createHEVCDecoder(int width, int height, byte[] csdData0, byte[] csdData1, byte[] csdData2);

    void updateDecoder(int index);

    void releaseDecoder(int index);

    long tryDecodeByExternalID(int codecId, byte[] nalu, int offset, long pts, int flags, long timeout);

    int onAudioStreamData(byte[] data, int size, int dataType, long pts, int offset, long timeout);

    int onVideoStreamDataV2(byte[] nalu, int naluSize, int nalType, long pts, long dts, int naluType, long timeout);

    void setParam(int tcaType, int codecId, long channelCount, byte[] sps, int samplerate);

    long decryptIOOpen(String streamURL);

    /**
     * Reads up to length bytes from position into buffer, for a stream opened earlier with
     * decryptIOOpen.
     */
    long decryptIORead(String streamURL, byte[] buffer, int length, long position);

    long decryptIOClose(String streamURL);
}
