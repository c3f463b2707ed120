package com.tencent.moka.helper;

import android.widget.ImageView;

import com.tencent.moka.R;

/**
 * Puts the app logo's frame animation into a logo view; the caller starts it.
 */
public class ImageViewHelper {

    public static void bind(ImageView logoView) {
        loadImage(logoView);
    }

    public static void loadImage(ImageView logoView) {
        if (logoView != null) {
            logoView.setImageResource(R.drawable.logo_animation);
        }
    }
}
