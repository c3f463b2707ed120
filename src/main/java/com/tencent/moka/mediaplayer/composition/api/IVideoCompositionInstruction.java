/*
 * One serializable step of a video composition, bound to a TimeRange.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public interface IVideoCompositionInstruction extends Serializable {

    TimeRange getTimeRange();

}
