/*
 * Post-processing setup: a target index defaulting to -1, an optional region, and a filter type
 * defaulting to NONE.
 */
package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.view.PostProcessorParameters;

public class PostProcessConfig {
    public int index = -1;
    public RectLayoutF region = null;
    public PostProcessorParameters.FilterType filterType = PostProcessorParameters.FilterType.NONE;
}
