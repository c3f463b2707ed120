/*
 * Builds a composition instruction that draws the current watermark near the bottom-right corner
 * of a width-by-height video for time 0 to duration. If the video lasts at least as long as the
 * watermark animation, a LogoProvider returns a bitmap for each timestamp; if it is shorter, the
 * animation's last frame is drawn as a fixed image. Both cases use the rectangle from computeRect,
 * given as fractions of the frame.
 */
package com.tencent.moka.player.watermark;

import android.support.annotation.NonNull;

import com.tencent.moka.mediaplayer.composition.api.IVideoCompositionInstruction;
import com.tencent.moka.mediaplayer.composition.api.LogoInfo;
import com.tencent.moka.mediaplayer.composition.api.LogoProvider;
import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.composition.api.TimeRange;
import com.tencent.moka.mediaplayer.composition.compositor.LogoCompositionInstruction;
import com.tencent.moka.utils.MokaLog;

public class LogoInstructionFactory {

    public static IVideoCompositionInstruction createInstruction(final int width, final int height, final long duration) {

        final Watermark watermark = WatermarkManager.getInstance().getWatermark();
        final RectLayoutF layoutF = computeRect(watermark, width, height);

        LogoCompositionInstruction instruction;
        // With TextWatermark, getDuration is 40 * 50 = 2000, so a 1500 video gets the still last
        // frame and a 2000 video gets the animation.
        if (duration >= watermark.getDuration()) {
            instruction = createLogoInstruction(watermark, layoutF);
        } else {
            instruction = createLastFrameInstruction(watermark, layoutF);
        }
        instruction.setTimeRange(new TimeRange(0, duration));
        return instruction;
    }

    @NonNull
    private static LogoCompositionInstruction createLogoInstruction(final Watermark watermark, final RectLayoutF layoutF) {
        LogoProvider provider = new LogoProvider() {
            @Override
            public LogoInfo getLogoInfo(long timestamp) {
                LogoInfo logoInfo;
                try {
                    logoInfo = new LogoInfo();
                    // On any exception the provider logs it and returns null instead of throwing
                    // into the compositor.
                    logoInfo.bitmap = watermark.getBitmapAtTime(timestamp);
                    logoInfo.rect = layoutF;
                } catch (Exception e) {
                    MokaLog.logFormat("WatermarkInstruction", "getLogoInfo: has exception %s", e.toString());
                    logoInfo = null;
                }
                return logoInfo;
            }
        };
        return new LogoCompositionInstruction(provider);
    }

    private static LogoCompositionInstruction createLastFrameInstruction(Watermark watermark, RectLayoutF layoutF) {
        // Last valid index, for example 49 when there are 50 frames.
        int frame = watermark.getCount() - 1;
        LogoCompositionInstruction instruction;
        instruction = new LogoCompositionInstruction(watermark.getBitmapByIndex(frame));
        instruction.setLayout(layoutF);
        return instruction;
    }

    private static RectLayoutF computeRect(Watermark watermark, int width, int height) {
        int drawWidth = watermark.getWidth();
        int drawHeight = watermark.getHeight();
        // Scales the watermark against a 1280-wide reference and keeps its aspect ratio; the long
        // cast stops the product from overflowing int. For example, watermark 400x96 on a 720-wide
        // video gives 400*720/1280 = 225 wide and 96*225/400 = 54 high.
        drawWidth = (int) (drawWidth * (long) width / 1280L);
        drawHeight = (int) (drawHeight * (long) drawWidth / watermark.getWidth());

        // Bottom gap scaled the same way, for example 32*720/1280 = 18.
        final int PaddingBottom = (int) (32 * (long) width / 1280L);

        RectLayoutF rectLayoutF = new RectLayoutF();
        // The watermark is right-aligned: with width 720, left = (720-225)/720 ≈ 0.6875 and right
        // = 1. Math.max clamps left and top to 0 when the watermark does not fit. With height
        // 1280, top = (1280-54-18)/1280 ≈ 0.944 and bottom = (1280-18)/1280 ≈ 0.986.
        rectLayoutF.left = Math.max(0, (float)(width - drawWidth) / width);
        rectLayoutF.top = Math.max(0, (float)(height - drawHeight - PaddingBottom) / height);
        rectLayoutF.right = 1;
        rectLayoutF.bottom = Math.max(0, (float)(height - PaddingBottom) / height );

        return rectLayoutF;
    }

}
