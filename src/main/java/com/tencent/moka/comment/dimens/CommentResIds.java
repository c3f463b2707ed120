/*
 * Pixel sizes for comment layouts. Each is read from a dimension resource through AppUIUtils once,
 * when the class initializes, so later resource changes aren't reflected.
 */
package com.tencent.moka.comment.dimens;

import com.tencent.moka.utils.AppUIUtils;

public class CommentResIds {

    public static final int resIdOne = AppUIUtils.getDimensionPixelSizeRes(2131362029);

    public static final int itemPaddingLeft = AppUIUtils.getDimensionPixelSizeRes(2131362027);

    public static final int itemPaddingTop = AppUIUtils.getDimensionPixelSizeRes(2131362025);

    public static final int itemPaddingRight = AppUIUtils.getDimensionPixelSizeRes(2131362028);

    public static final int resIdFive = AppUIUtils.getDimensionPixelSizeRes(2131362026);

    public static final int resIdSix = AppUIUtils.getDimensionPixelSizeRes(2131362024);

    public static final int resIdSeven = AppUIUtils.getDimensionPixelSizeRes(2131362023);

}
