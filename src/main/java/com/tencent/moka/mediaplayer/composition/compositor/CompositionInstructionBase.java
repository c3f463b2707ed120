/*
 * Base class for video composition instructions. It carries the time range the instruction covers,
 * a source layer index and per-layer post-processing configs. setTimeRange rejects null or invalid
 * ranges with IllegalArgumentException, so any stored range has passed isValid.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.IVideoCompositionInstruction;
import com.tencent.moka.mediaplayer.composition.api.PostProcessConfig;
import com.tencent.moka.mediaplayer.composition.api.TimeRange;

import java.util.List;

public class CompositionInstructionBase implements IVideoCompositionInstruction {
    protected TimeRange timeRange = null;
    /**
     * -1 marks a source layer that has not been assigned.
     */
    protected int sourceId = -1; // layer index
    protected List<Integer> trackIds = null;
    protected List<PostProcessConfig> layerInfos = null;

    public void setTimeRange(TimeRange range) {
        if (range == null || !range.isValid()) {
            throw new IllegalArgumentException("setTimeRange : the timeRange is invalid");
        }
        timeRange = range;
    }

    @Override
    public TimeRange getTimeRange() {
        return timeRange;
    }

    /**
     * mediaTime is not consulted, so every time gets the same list. The list stays null here
     * unless a subclass fills layerInfos.
     */
    public List<PostProcessConfig> getLayerInfos(long mediaTime) {
        // TODO 未处理mediaTime 细化修改, 渐变转场
        return layerInfos;
    }
}
