/*
 * Computes how an input frame fits an output frame while keeping its aspect ratio. It returns
 * either a zoom factor or a layout rectangle whose edges are pushed past the unit bounds on the
 * overflowing axis. Dimensions are swapped first for 90 or 270 rotation. Mode 1 computes the fit;
 * any other mode gives zoom 1 and a shared default layout.
 */
package com.tencent.moka.mediaplayer.composition.definition;

import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;

/**
 * aspectRatioFit工具类
 * 返回一些参数计算值
 */

public class FitCalculator {
    // 0 使用默认布局, 1 按宽高比计算
    private int mode = 1;

    private static FitCalculator instance = null;

    private RectLayoutF defaultLayout = new RectLayoutF();

    public static FitCalculator getInstance() {
        if (instance == null) {
            instance = new FitCalculator();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public float getScale(int i_width, int i_height, float rotation, int o_width, int o_height) {
        float zoom = 1.0f;

        // Only mode 1 computes a value. Every other mode returns the neutral zoom of 1.0.
        switch (mode) {
            case 1:
                zoom = computeScale(i_width, i_height, rotation, o_width, o_height);
                break;
            default:
                break;
        }
        return zoom;
    }

    /**
     * In modes other than 1 the same defaultLayout instance is handed out on every call, so
     * callers must not mutate it.
     */
    public RectLayoutF getLayout(int i_width, int i_height, float rotation, int o_width, int o_height) {
        RectLayoutF info = null;

        switch (mode) {
            case 0:
                info = defaultLayout;
                break;
            case 1:
                info = computeLayout(i_width, i_height, rotation, o_width, o_height);
                break;
            default:
                info = defaultLayout;
                break;
        }

        return info;
    }

    private float computeScale(int i_width, int i_height, float rotation, int o_width, int o_height) {
        float zoom = 1.0f;

        if (rotation == 90 || rotation == 270) {
            int width = i_width;
            i_width = i_height;
            i_height = width;
        }

        // Aspect ratios are compared by cross-multiplying integers, which avoids division. Equal
        // aspects leave the zoom at 1.
        if (i_width * o_height > o_width * i_height) { // 宽度填满 高度留空

            // The zoom is the input aspect divided by the output aspect. For example, a 1920x1080
            // input in a 1080x1080 output gives 1920 / 1080 ≈ 1.778.
            zoom = i_width / ((float)i_height / o_height * o_width);
        } else if (i_width * o_height < o_width * i_height) { // 高度填满 宽度留空

            zoom = i_height / ((float)i_width / o_width * o_height);
        }

        return zoom;
    }

    private RectLayoutF computeLayout(int i_width, int i_height, float rotation, int o_width, int o_height) {

        if (rotation == 90 || rotation == 270) {
            int width = i_width;
            i_width = i_height;
            i_height = width;
        }

        RectLayoutF info = new RectLayoutF();

        // In the case of equal aspect ratios, neither branch runs, and the rectangle keeps
        // RectLayoutF's defaults.
        if (i_width * o_height > o_width * i_height) { // 宽度填满 高度留空
            float zoom = i_width / ((float)i_height / o_height * o_width);
            // The excess zoom is split evenly on both sides. With a zoom of 1.778, left is about
            // -0.389 and right is about 1.389, which centres the frame horizontally.
            info.left = -(zoom - 1) / 2;
            info.right = (zoom - 1) / 2 + 1;
        } else if (i_width * o_height < o_width * i_height) { // 高度填满 宽度留空
            float zoom = i_height / ((float)i_width / o_width * o_height);
            info.top = -(zoom - 1) / 2;
            info.bottom = (zoom - 1) / 2 + 1;
        }
        return info;
    }
}
