/*
 * A video instruction that exposes a single post-processing layer for its source. That layer's
 * filter type is taken from the instruction's filterType field.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.PostProcessConfig;
import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.view.PostProcessorParameters;

import java.util.ArrayList;
import java.util.List;

public class VideoCompositionInstruction extends CompositionInstructionBase {
    private PostProcessorParameters.FilterType filterType = PostProcessorParameters.FilterType.NONE;

    public VideoCompositionInstruction() {
        layerInfos = new ArrayList<PostProcessConfig>();
    }

    @Override
    public List<PostProcessConfig> getLayerInfos(long mediaTime) {

        // Times outside 0..duration yield null. timeRange must have been set through setTimeRange
        // before this is called.
        if (mediaTime < 0 || mediaTime > timeRange.duration) {
            return null;
        }

        // The first call creates the single layer config with this sourceId and a new default
        // region. Later calls reuse that config and only refresh its filter type, so the same list
        // object is returned each time.
        if (layerInfos.size() == 0) {
            PostProcessConfig  config = new PostProcessConfig();
            config.index = sourceId;
            config.filterType = filterType;
            config.region = new RectLayoutF();
            layerInfos.add(config);
        } else {
            PostProcessConfig config = layerInfos.get(0);
            config.filterType = filterType;
        }

        return layerInfos;
    }
}
