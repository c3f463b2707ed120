/*
 * An instruction that supplies logo images for a composition. The constructor used picks the
 * source: a static bitmap, wrapped at once in a LogoInfo, or a LogoProvider that produces LogoInfo
 * per media time. logoType records that choice, and both setLayout and getLogoInfo branch on it.
 * Type 2 delegates to gifManager.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import android.graphics.Bitmap;

import com.tencent.moka.mediaplayer.composition.a.GifLogoProvider;
import com.tencent.moka.mediaplayer.composition.api.LogoInfo;
import com.tencent.moka.mediaplayer.composition.api.LogoProvider;
import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.util.Logger;

public class LogoCompositionInstruction extends CompositionInstructionBase{

    /**
     * Only the two constructors here assign this field, setting it to 0 or 1.
     */
    private int logoType = 0; // 0 表示静态的 bitmap , 1 表示mLogoMgr, 2 gif Logo
    private Bitmap bitmap = null;
    private LogoInfo logoInfo = null;

    private GifLogoProvider gifManager = null;
    private LogoProvider animationManager = null;

    /**
     * The bitmap must be non-null and not recycled. Otherwise IllegalArgumentException is thrown
     * before any state is set.
     */
    public LogoCompositionInstruction(Bitmap aBm) {
        super();
        if (aBm == null || aBm.isRecycled()) {
            throw new IllegalArgumentException("bitmap is invalid");
        }
        logoInfo = new LogoInfo();
        bitmap = aBm;
        logoInfo.bitmap = bitmap;
        logoType = 0;
    }

    public LogoCompositionInstruction(LogoProvider animationMgr) {
        if (animationMgr == null) {
            throw new IllegalArgumentException("animationMgr is null");
        }
        logoType = 1;
        animationManager = animationMgr;
    }

    /**
     * 静态的 Logo 和 gif Logo 使用这个接口来设置region, 动画Logo不支持
     * @param layout 区域信息
     */
    public void setLayout(RectLayoutF layout)  {
        // For a static logo, the layout is stored on the same LogoInfo that getLogoInfo returns. A
        // provider-based logo (type 1) ignores the call.
        if (logoType == 0) {
            if (logoInfo == null) {
                logoInfo = new LogoInfo();
            }
            logoInfo.rect = layout;
        } else if (logoType == 2 && gifManager != null){
            gifManager.setLogoRect(layout);
        }
    }

    /**
     * Type 0 returns the stored LogoInfo for any mediaTime. Types 1 and 2 ask their provider for
     * the given time. A missing provider is logged and yields null.
     */
    public LogoInfo getLogoInfo(long mediaTime) {
        // TODO 未处理mediaTime 细化修改, 渐变转场

        if (logoType == 0) {
            return logoInfo;
        } else  if (logoType == 2){
            if (gifManager != null) {
                return gifManager.getLogoInfo(mediaTime);
            } else {
                Logger.log("LogoCompositionInstruction.java", 0, 10, "MediaPlayerMgr", "getLogoInfo failed, mGifMgr is null");
            }
        } else {
            if (animationManager != null) {
                return animationManager.getLogoInfo(mediaTime);
            } else {
                Logger.log("LogoCompositionInstruction.java", 0, 10, "MediaPlayerMgr", "getLogoInfo failed, mAnimationMgr is null");
            }
        }
        return null;
    }

}
