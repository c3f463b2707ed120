/*
 * Builds the animations used by views: an alpha ObjectAnimator for a given view and range, a
 * frame-by-frame refresh drawable, and four XML view animations inflated with the application
 * context. Each call returns a new object that the caller starts.
 */
package com.tencent.moka.helper;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.BitmapUtils;

public class AnimationHelper {
    public static ObjectAnimator createAlphaAnimator(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, "alpha", start, end);
    }

    public static AnimationDrawable createRefreshDrawable() {
        AnimationDrawable animationDrawable = BitmapUtils.createAnimation(
                R.drawable.refresh_png_series, 13, 2, 32);
        // mutate() detaches this drawable's state from any shared constant state, so setting
        // alpha, bounds or frames on it does not affect other drawables built from the same
        // source.
        animationDrawable.mutate();
        return animationDrawable;
    }

    public static Animation slideInFromBottom() {
        return AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.slide_in_from_bottom);
    }

    public static Animation slideOutToBottom() {
        return AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.slide_out_to_bottom);
    }

    public static Animation scaleFadeIn() {
        return AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.scale_fade_in);
    }

    public static Animation scaleFadeOut() {
        return AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.scale_fade_out);
    }
}
