package com.tencent.moka.utils.handler;

import android.view.animation.Animation;

/**
 * A view Animation listener for code that only cares about the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
