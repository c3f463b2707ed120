/*
 * A logo bitmap plus the RectLayoutF where it is placed; both start as null.
 */
package com.tencent.moka.mediaplayer.composition.api;

import android.graphics.Bitmap;

public class LogoInfo {
    public Bitmap bitmap = null;
    public RectLayoutF rect = null;
}
