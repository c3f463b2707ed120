/*
 * A debug text row that acts as a checkbox: each tap flips a checked flag, swaps a platform
 * checkbox drawable on its right, and reports the new state to one listener. The flag starts
 * false, and the row stays its own click listener because outside setOnClickListener calls are
 * discarded.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.utils.AppUIUtils;

public class DebugCheckbox extends DebugTextView implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View button, boolean isChecked);
    }

    private OnCheckedChangeListener checkedChangeListener;
    private boolean checked;

    public DebugCheckbox(Context context) {
        super(context);
        initPaint();
    }

    public DebugCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DebugCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Calls the superclass version directly, because this class's override discards every
        // listener.
        super.setOnClickListener(this);
        updateCheckedState(false);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    /**
     * Changes the flag and the icon without notifying the listener; only taps notify it.
     */
    public void setChecked(boolean checked) {
        updateCheckedState(checked);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // DO NOTHING
    }

    @Override
    public void onClick(View view) {
        boolean result = !checked;
        updateCheckedState(result);
        if (null != checkedChangeListener) {
            checkedChangeListener.onCheckedChanged(this, result);
        }
    }

    private void updateCheckedState(boolean checked) {
        this.checked = checked;
        int drawableRes = checked ? android.R.drawable.checkbox_on_background :
                android.R.drawable.checkbox_off_background;
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, uses the bounds already on the drawable.
        int size = AppUIUtils.dpToPx(24.0f);
        drawable.setBounds(0, 0, size, size);
        setCompoundDrawables(null, null, drawable, null);
    }
}
