/*
 * Supplies LogoInfo for a given frame presentation time.
 */
package com.tencent.moka.mediaplayer.composition.api;

public interface LogoProvider {
    LogoInfo getLogoInfo(long presentationTimeUs);
}
