/*
 * A RoundRectRelativeLayout subclass with the three standard view constructors, each passing its
 * arguments straight to the parent; rounding and layout behaviour come from the superclass.
 */
package com.tencent.moka.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.tencent.moka.view.layout.RoundRectRelativeLayout;

public class PlayerView extends RoundRectRelativeLayout {

    public PlayerView(@NonNull Context context) {
        super(context);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
