/*
 * Turns a fixed set of dimension resources into pixel sizes and exposes them as static constants.
 */
package com.tencent.moka.view.common;

import com.tencent.moka.utils.AppUIUtils;

public class SizeRes {

    /**
     * All fields are filled in declaration order when the class is first touched, so they reflect
     * the resources and display at that moment and never update afterwards; being computed, they
     * aren't compile-time constants and aren't inlined into callers.
     */
    public static final int SIZE_01 = AppUIUtils.getDimensionPixelSizeRes(2131362095);

    public static final int SIZE_02 = AppUIUtils.getDimensionPixelSizeRes(2131362087);
    public static final int SIZE_03 = AppUIUtils.getDimensionPixelSizeRes(2131362088);
    public static final int SIZE_04 = AppUIUtils.getDimensionPixelSizeRes(2131362089);
    public static final int SIZE_05 = AppUIUtils.getDimensionPixelSizeRes(2131362090);
    public static final int SIZE_06 = AppUIUtils.getDimensionPixelSizeRes(2131362091);
    public static final int SIZE_07 = AppUIUtils.getDimensionPixelSizeRes(2131362093);
    public static final int SIZE_08 = AppUIUtils.getDimensionPixelSizeRes(2131362094);

    /**
     * The ids are literal ints rather than R references, so each stays right only while the
     * generated R class gives that resource the same value.
     */
    public static final int SIZE_09 = AppUIUtils.getDimensionPixelSizeRes(2131362045);
    public static final int SIZE_10 = AppUIUtils.getDimensionPixelSizeRes(2131362033);
    public static final int SIZE_11 = AppUIUtils.getDimensionPixelSizeRes(2131362034);
    public static final int SIZE_12 = AppUIUtils.getDimensionPixelSizeRes(2131362035);
    public static final int SIZE_13 = AppUIUtils.getDimensionPixelSizeRes(2131362036);
    public static final int SIZE_14 = AppUIUtils.getDimensionPixelSizeRes(2131362037);
    public static final int SIZE_15 = AppUIUtils.getDimensionPixelSizeRes(2131362038);
    public static final int SIZE_16 = AppUIUtils.getDimensionPixelSizeRes(2131362040);
    public static final int SIZE_17 = AppUIUtils.getDimensionPixelSizeRes(2131362041);
    public static final int SIZE_18 = AppUIUtils.getDimensionPixelSizeRes(2131362042);
    public static final int SIZE_19 = AppUIUtils.getDimensionPixelSizeRes(2131362043);

    public static final int SIZE_20 = AppUIUtils.getDimensionPixelSizeRes(2131362046);
}
