/*
 * A serializable audio mix that builds per-input mix parameters for a given asset.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public interface IAudioMix extends Serializable {

    IAudioMixInputParams createInputParams(IMediaAssert input);
}
