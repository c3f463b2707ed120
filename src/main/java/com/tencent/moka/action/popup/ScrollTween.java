/*
 * Tween that animates a view's vertical scroll offset; each frame truncates the value to whole
 * pixels and resets the horizontal scroll to 0.
 */
package com.tencent.moka.action.popup;

import android.view.View;

/**
 * 滚动过渡器。用于跟踪初始滚动位置到目标滚动位置的动画更新。
 */
public class ScrollTween extends ViewTween
{
    protected ScrollTween(View target, float endValue)
    {
        super(target, endValue);
    }

    @Override
    protected float readValue()
    {
        return target.getScrollY();
    }

    @Override
    protected void applyValue(float value)
    {
        target.scrollTo(0, (int) value);
    }
}
