/*
 * Holds the action bar icon width in pixels, resolved once at class initialization.
 */
package com.tencent.moka.tag;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;

public class TagResources {

    public static final int backIconRes = AppUIUtils.getDimensionPixelSizeRes(R.dimen.actionbar_icon_width);

}
