/*
 * Contract between an export source and the code that renders it. A caller picks the source with
 * setClipPair, setComposition or setFile. It then reads the resulting mode, output path, time
 * range, width, height, frame rate and layer count, asks for render targets per presentation time
 * and track indexes, and finally calls release.
 */
package com.tencent.moka.mediaplayer.composition.render;

import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;

import java.util.List;

public interface ExportController {
    int getMode();

    void setClipPair(IMediaTrackClip video, IMediaTrackClip audio, IAudioMixInputParams
            audioInputParams);

    void setComposition(IMediaComposition composition);

    void setFile(String filePath, long startTime, long endTime);

    List<RenderTarget> getRenderTargets(long presentationTimeUs, List<Integer> trackIndexes);

    String getOutputPath();

    long getStartTime();

    long getEndTime();

    int getWidth();

    int getHeight();

    int getFrameRate();

    int getLayerCount();

    void release();
}
