/*
 * Turns one export source into the settings an exporter reads. Each public setter first clears
 * size, mode, times, path and composition through reset. It then fills in mode, time range, size,
 * frame rate, layer count and output path. A file path is used as it is, while a composition, a
 * single clip or a clip pair is written out through CompositionXmlExporter and the returned path
 * is kept. Getters report what the last setter stored, so each setter replaces the one before.
 * Render targets per timestamp come from RenderCompositor, and release hands off to it.
 */
package com.tencent.moka.mediaplayer.composition.render;

import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.compositor.RenderCompositor;
import com.tencent.moka.mediaplayer.composition.exporter.CompositionXmlExporter;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionManager;
import com.tencent.moka.mediaplayer.composition.definition.FitCalculator;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;

import java.io.IOException;
import java.util.List;

public class DefaultExportController implements ExportController {

    private String outputPath;

    private int width;
    private int height;

    private int frameRate;
    private int layerCount;

    private long startTime;
    private long endTime;

    /**
     * Mode values set below: 0 for a file, 1 for a composition, 2 for a video clip, 3 for an audio
     * clip with or without mix params, 4 for a video and audio pair.
     */
    private int mode;
    /**
     * True when the configured video clip has rotation 90 or 270, in which case width and height
     * were taken crosswise from its media info.
     */
    private boolean swapped = false;

    /**
     * Held only for getRenderTargets; while it is null, no render targets are composed.
     */
    private IVideoComposition videoComposition = null;

    @Override
    public synchronized void setComposition(IMediaComposition composition) {
        // Passes no video composition and no audio mix, so size, layer count and frame rate come
        // from the fallbacks in setCompositionSource.
        setCompositionSource(composition, null, null);
    }

    @Override
    public void setClipPair(IMediaTrackClip video, IMediaTrackClip audio, IAudioMixInputParams audioInputParams) {
        setClipPairSource(video, audio, audioInputParams);
    }

    @Override
    public void setFile(String filePath, long startTime, long endTime) {
        applyFileSource(filePath, startTime, endTime);
    }

    @Override
    public int getLayerCount() {
        return layerCount;
    }

    @Override
    public int getMode() {
        return mode;
    }

    /**
     * Only setComposition and the output path and time getters take the object lock; the other
     * setters and getters read and write without it.
     */
    @Override
    public synchronized String getOutputPath() {
        return outputPath;
    }

    @Override
    public synchronized long getStartTime() {
        return startTime;
    }

    @Override
    public synchronized long getEndTime() {
        return endTime;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Configures a single clip with start and end left at 0 and one layer: type 1 gets mode 2,
     * type 2 gets mode 3, and both take frame rate from the clip's media info.
     */
    private void setClipSource(IMediaTrackClip input) {
        reset();
        if (input != null) {
            // 资源类型 1 为视频片段，2 为音频片段
            if (input.getAssetType() == 1) {
                startTime = 0;
                endTime = 0;
                mode = 2;
                // Worked case: media info of 1920x1080 with rotation 90 gives width 1080, height
                // 1920 and swapped true; rotation 0 or 180 keeps 1920x1080.
                if (input.getMediaInfo().rotation == 90 || input.getMediaInfo().rotation == 270) {
                    swapped = true;
                    width = input.getMediaInfo().height;
                    height = input.getMediaInfo().width;
                } else {
                    swapped = false;
                    width = input.getMediaInfo().width;
                    height = input.getMediaInfo().height;
                }
                layerCount = 1;
                frameRate = input.getMediaInfo().frameRate;
            } else if (input.getAssetType() == 2) {
                startTime = 0;
                endTime = 0;
                mode = 3;
                // An audio clip still reports width and height from its media info, with no
                // rotation check.
                width = input.getMediaInfo().width;
                height = input.getMediaInfo().height;
                layerCount = 1;
                frameRate = input.getMediaInfo().frameRate;
            }
            try {
                outputPath = CompositionXmlExporter.exportVideoClip(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null composition leaves everything at reset values; otherwise the mode is 1 and the time
     * range is 0 to 0.
     */
    private void setCompositionSource(IMediaComposition input, IVideoComposition videoComposition, IAudioMix audioMix) {
        reset();

        if (input != null) {
            startTime = 0;
            endTime = 0;
            mode = 1;
            this.videoComposition = videoComposition;
            // Without a video composition, layer count is FitCalculator's current mode, size is
            // the definition DefinitionManager selects for the input, and frame rate falls back to
            // 25; with one, its getters supply these values.
            layerCount = videoComposition == null ? FitCalculator.getInstance().getMode() : videoComposition.getRotation();
            width = videoComposition == null ? DefinitionManager.getInstance().selectDefinition(input).width : videoComposition.getWidth();
            height = videoComposition == null ? DefinitionManager.getInstance().selectDefinition(input).height : videoComposition.getHeight();
            frameRate = videoComposition == null ? 25 : videoComposition.getFrameRate();
            try {
                outputPath = CompositionXmlExporter.exportComposition(input,videoComposition,audioMix);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a non-null type-2 clip is configured; a null clip or any other type leaves the reset
     * state.
     */
    private void setAudioClipSource(IMediaTrackClip input, IAudioMixInputParams audioInputParams) {
        reset();
        if (input != null && input.getAssetType() == 2) {
            //如果这里没有音频拼接参数,按单个音频片段处理
            if (audioInputParams == null) {
                // Falls back to the single-clip path, which also ends in mode 3 but exports
                // through exportVideoClip.
                setClipSource(input);
            } else {
                startTime = 0;
                endTime = 0;
                mode = 3;
                width = input.getMediaInfo().width;
                height = input.getMediaInfo().height;
                layerCount = 1;
                frameRate = input.getMediaInfo().frameRate;
                try {
                    // With mix params the audio clip is exported together with them through
                    // exportAudioClip.
                    outputPath = CompositionXmlExporter.exportAudioClip(input,audioInputParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setClipPairSource(IMediaTrackClip video, IMediaTrackClip audio, IAudioMixInputParams audioInputParams) {
        reset();
        // The pair is accepted only if at least one clip is present, a video clip has type 1 and
        // an audio clip has type 2; for example, a type-2 clip in the video slot leaves every
        // field at its reset value.
        if ((video != null || audio != null)
                && (video == null || video.getAssetType() == 1)
                && (audio == null || audio.getAssetType() == 2)) {
            // With one clip missing, the work goes to the single-audio or single-video path, which
            // resets again and sets mode 3 or 2.
            if (video == null) {
                setAudioClipSource(audio, audioInputParams);
            } else if (audio == null) {
                setClipSource(video);
            } else {
                // Both clips present give mode 4, with size, rotation swap and frame rate all
                // taken from the video clip.
                startTime = 0;
                endTime = 0;
                mode = 4;
                if (video.getMediaInfo().rotation == 90 || video.getMediaInfo().rotation == 270) {
                    swapped = true;
                    width = video.getMediaInfo().height;
                    height = video.getMediaInfo().width;
                } else {
                    swapped = false;
                    width = video.getMediaInfo().width;
                    height = video.getMediaInfo().height;
                }
                layerCount = 1;
                frameRate = video.getMediaInfo().frameRate;
                try {
                    outputPath = CompositionXmlExporter.exportClipPair(video, audio, audioInputParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyFileSource(String filePath, long startTime, long endTime) {
        reset();
        // A null or empty path leaves the reset state; otherwise the file becomes the output path
        // directly, with the caller's start and end times and mode 0.
        if (filePath != null && !"".equals(filePath)) {
            this.startTime = startTime;
            this.endTime = endTime;
            mode = 0;
            outputPath = filePath;
        }
    }

    /**
     * swapped is not part of this reset; it changes only when a video clip is configured.
     */
    private void reset() {
        outputPath = "";
        width = 0;
        height = 0;
        layerCount = 0;
        frameRate = 0;
        startTime = 0;
        endTime = 0;
        videoComposition = null;
        mode = 0;
    }

    @Override
    public List<RenderTarget> getRenderTargets(long presentationTimeUs, List<Integer> trackIndexes) {
        // Returns null unless a video composition with a compositor class is held; otherwise
        // RenderCompositor composes the targets for this time and these track indexes.
        if (videoComposition == null || videoComposition.getCompositorClass() == null) {
            return null;
        }
        return RenderCompositor.compose(videoComposition, presentationTimeUs, trackIndexes);
    }

    @Override
    public void release() {
        // Delegates to the static RenderCompositor.release.
        RenderCompositor.release();
    }

    public boolean isSwapped() {
        return swapped;
    }
}
