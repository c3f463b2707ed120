/*
 * Computes the on-screen visible fraction of a play view's reference view.
 */
package com.tencent.moka.player.util;

import android.graphics.Rect;
import android.view.View;

import com.tencent.moka.player.viewplay.PlayableView;

/**
 * 计算播放视图在屏幕上的露出比例
 */
public class VisibilityUtils {

    /**
     * @return 参考视图（没有时为视图本身）露出面积占其面积的比例，0 到 1
     */
    public static double getVisibleRatio(PlayableView playView) {
        View view = playView.getPlayerReferenceView();
        if (view == null && playView instanceof View) {
            view = (View) playView;
        }
        // Zero size, not shown, or no view at all gives 0 rather than dividing by zero.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.isShown()) {
            return 0;
        }
        Rect rect = new Rect();
        // A false result means the view is clipped out entirely.
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        // Example: a 1080x600 view with a visible 1080x300 rectangle gives 324000 / 648000 = 0.5.
        return (double) rect.width() * rect.height() / ((double) view.getWidth() * view.getHeight());
    }
}
