/*
 * Base for the popup tweens: the start value is captured from the view when the tween is built,
 * and each animator frame applies start + (end − start) × fraction through the subclass.
 */
package com.tencent.moka.action.popup;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 属性过渡器。随动画进度将View的属性从初始值过渡到目标值。
 */
public abstract class ViewTween implements ValueAnimator.AnimatorUpdateListener
{
    protected final View target;
    protected final float startValue;
    protected final float endValue;

    /**
     * @param target   监听动画属性更新的View
     * @param endValue 动画的目标属性值
     */
    protected ViewTween(View target, float endValue)
    {
        this.target = target;
        // readValue runs inside this constructor, before subclass constructors finish, so it must
        // rely only on target.
        startValue = readValue();
        this.endValue = endValue;
    }

    protected abstract float readValue();

    protected abstract void applyValue(float value);

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Example: start -1300, end 0 and fraction 0.25 give -975.
        applyValue((endValue - startValue) * animation.getAnimatedFraction() + startValue);
    }
}
