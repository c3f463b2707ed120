/*
 * Tween that scales a view uniformly: the start value is read from scaleX, and each frame writes
 * the same value to both axes.
 */
package com.tencent.moka.action.popup;

import android.view.View;

/**
 * View的缩放过渡器。用于跟踪初始缩放到目标缩放的动画更新。
 */
public class ScaleTween extends ViewTween
{
    protected ScaleTween(View target, float endValue)
    {
        super(target, endValue);
    }

    @Override
    protected float readValue()
    {
        return target.getScaleX();
    }

    @Override
    protected void applyValue(float value)
    {
        target.setScaleX(value);
        target.setScaleY(value);
    }
}
