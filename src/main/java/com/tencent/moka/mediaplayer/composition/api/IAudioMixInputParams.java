/*
 * Serializable mix parameters for one input, exposing the asset they apply to.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public interface IAudioMixInputParams extends Serializable {

    IMediaAssert getAsset();
}
