/*
 * Base type for serializable media assets, told apart by an integer asset type.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public interface IMediaAssert extends Serializable {

    int getAssetType();
}
