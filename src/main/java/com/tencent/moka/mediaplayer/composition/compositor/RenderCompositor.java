package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.CompositionCallback;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.api.RenderContext;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;
import com.tencent.moka.mediaplayer.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the video composition's compositor class: one instance, made and prepared on first use,
 * asked for the render targets of each moment. reset drops the instance.
 */
public class RenderCompositor {

    private static CompositionCallback compositor;
    private static Class<?> compositorClass;

    /** The targets to draw at timeMs for the tracks that have a frame; null without a compositor. */
    public static synchronized List<RenderTarget> compose(IVideoComposition videoComposition, long timeMs, List<Integer> trackIndexes) {
        Class<?> type = videoComposition == null ? null : videoComposition.getCompositorClass();
        if (type == null) {
            return null;
        }
        if (compositor == null || compositorClass != type) {
            try {
                compositor = (CompositionCallback) type.newInstance();
            } catch (Exception e) {
                Logger.logException("RenderCompositor", e);
                return null;
            }
            compositorClass = type;
            compositor.prepare();
        }
        RenderContext context = new RenderContext();
        context.outputSpec = new RenderContext.OutputSpec();
        context.outputSpec.width = videoComposition.getWidth();
        context.outputSpec.height = videoComposition.getHeight();
        context.outputSpec.videoComposition = videoComposition;
        context.duration = timeMs;
        context.trackIndexes = trackIndexes;
        context.renderTargets = new ArrayList<>();
        compositor.setRenderContext(context);
        return context.renderTargets;
    }

    public static synchronized void reset() {
        compositor = null;
        compositorClass = null;
    }

    public static void release() {
        reset();
    }
}
