/*
 * Clickable span that paints a subclass-chosen background behind its text while
 * setHighlighted(true) is in effect.
 */
package com.tencent.qqlive.comment.helper;

import android.support.annotation.CallSuper;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class HighlightSpan extends ClickableSpan {
    private boolean highlighted = false;

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @CallSuper
    @Override
    public void updateDrawState(TextPaint paint) {
        // 0 clears the background; ClickableSpan's own underline and link colour are not applied
        // here.
        paint.bgColor = highlighted ? getHighlightColor() : 0;
    }

    protected abstract int getHighlightColor();
}
