/*
 * Fills the render context's target list for one moment; it is called through CompositionCallback
 * with that moment in context.duration. It walks the video composition's instructions and keeps
 * those whose time range holds the moment. Each active logo becomes a bitmap target, and the first
 * active base instruction becomes the video target, which is then put at the head of the list. No
 * state is kept between calls, and prepare has nothing to set up.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.CompositionCallback;
import com.tencent.moka.mediaplayer.composition.api.IVideoCompositionInstruction;
import com.tencent.moka.mediaplayer.composition.api.LogoInfo;
import com.tencent.moka.mediaplayer.composition.api.PostProcessConfig;
import com.tencent.moka.mediaplayer.composition.api.RenderContext;
import com.tencent.moka.mediaplayer.composition.api.TimeRange;
import com.tencent.moka.mediaplayer.gpupostprocessor.QuadTargetAttribute;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;
import com.tencent.moka.mediaplayer.gpupostprocessor.TexCoordFactory;

import java.util.List;

/**
 * The edited video's compositor: at each moment the video is drawn over the whole frame with the
 * filter of the video instruction in effect, and each logo instruction in effect adds its logo
 * picture in its place.
 */
public class EffectCompositor implements CompositionCallback {

    @Override
    public void prepare() {
    }

    @Override
    public void setRenderContext(RenderContext context) {
        // context.duration holds the moment being drawn, in ms, not a length.
        long time = context.duration;
        List<IVideoCompositionInstruction> instructions = context.outputSpec.videoComposition.getInstructions();
        RenderTarget video = null;
        if (instructions != null) {
            for (IVideoCompositionInstruction instruction : instructions) {
                TimeRange range = instruction.getTimeRange();
                // An instruction with no range, or with a range that misses the moment, adds
                // nothing.
                if (range == null || !range.contains(time)) {
                    continue;
                }
                if (instruction instanceof LogoCompositionInstruction) {
                    // Instructions are asked with time relative to their own start: a range
                    // starting at 2000, asked at 3500, gets 1500.
                    LogoInfo logo = ((LogoCompositionInstruction) instruction).getLogoInfo(time - range.start);
                    if (logo != null && logo.bitmap != null) {
                        // Without a rect, the logo covers the whole frame.
                        RenderTarget target = target(logo.rect == null ? TexCoordFactory.defaultCoords() : TexCoordFactory.fromRect(logo.rect));
                        target.setTargetType(RenderTarget.TargetType.BITMAP_TARGTE);
                        target.setBitmap(logo.bitmap);
                        context.renderTargets.add(target);
                    }
                } else if (instruction instanceof CompositionInstructionBase && video == null) {
                    List<PostProcessConfig> layers = ((CompositionInstructionBase) instruction).getLayerInfos(time - range.start);
                    if (layers != null && !layers.isEmpty()) {
                        // Only the first layer is used: its region picks the source area and its
                        // filter type the effect.
                        PostProcessConfig layer = layers.get(0);
                        video = target(layer.region == null ? TexCoordFactory.defaultCoords() : TexCoordFactory.fromRect(layer.region));
                        video.setFilterType(layer.filterType);
                    }
                }
            }
        }
        // With no active video instruction, or one without layers, the video still fills the
        // frame, with no filter set.
        if (video == null) {
            video = target(TexCoordFactory.defaultCoords());
        }
        // Index 0 puts the video ahead of the logo targets the loop appended.
        context.renderTargets.add(0, video);
    }

    /**
     * Builds a target whose quad samples the source at the given coords.
     */
    private static RenderTarget target(QuadTargetAttribute.TexCoords coords) {
        RenderTarget target = new RenderTarget();
        QuadTargetAttribute attribute = new QuadTargetAttribute();
        attribute.setSourceCoords(coords);
        target.attachAttribute(null, attribute);
        return target;
    }
}
