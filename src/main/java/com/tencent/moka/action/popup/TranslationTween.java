/*
 * Tween that moves a view's translationY from its current value; popups use it to shift a popup
 * host's window content up and back.
 */
package com.tencent.moka.action.popup;

import android.view.View;

public class TranslationTween extends ViewTween
{
    protected TranslationTween(View target, float endValue)
    {
        super(target, endValue);
    }

    @Override
    protected float readValue()
    {
        return target.getTranslationY();
    }

    @Override
    protected void applyValue(float value)
    {
        target.setTranslationY(value);
    }
}
