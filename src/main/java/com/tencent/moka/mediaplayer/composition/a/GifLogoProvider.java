/*
 * Turns GIF frames into logo overlay data. getLogoInfo goes ahead only when ready is set or
 * frameCount is positive. It then fetches the current frame from the frame source and returns null
 * for a missing frame or a missing or recycled bitmap. An accepted bitmap is written into one
 * reused LogoInfo, next to the rect from setLogoRect, so the object a caller gets back changes on
 * every later call.
 */
package com.tencent.moka.mediaplayer.composition.a;

import com.tencent.moka.mediaplayer.composition.api.LogoInfo;
import com.tencent.moka.mediaplayer.composition.api.LogoProvider;
import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.util.Logger;

public class GifLogoProvider implements LogoProvider {

    private LogoInfo logoInfo = new LogoInfo();

    private GifFrameSource frameSource;

    private boolean ready;

    private int frameCount;

    private GifFrame currentFrame;

    public void setLogoRect(RectLayoutF rect) {
        logoInfo.rect = rect;
    }

    @Override
    public LogoInfo getLogoInfo(long presentationTimeUs) {
        if (!ready && frameCount <= 0) {
            Logger.log("GifManager.java", 0, 10, "MediaPlayerMgr", "getLogoInfo , gif is not ready");
            return null;
        }

        currentFrame = frameSource.getFrame();
        if (currentFrame == null || currentFrame.bitmap == null || currentFrame.bitmap.isRecycled()) {
            Logger.log("GifManager.java", 0, 10, "MediaPlayerMgr", "getLogoInfo , GifFrame or image is null, or image is recycled");
            return null;
        }

        logoInfo.bitmap = currentFrame.bitmap;

        return logoInfo;
    }
}
