package com.tencent.moka.utils.handler;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose users override only the callbacks they need.
 */
public abstract class AnimationListener extends AnimatorListenerAdapter {
}
