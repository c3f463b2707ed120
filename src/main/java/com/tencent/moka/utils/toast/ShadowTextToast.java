/*
 * A text toast whose TextView draws a shadow directly below the text. The shadow's radius and
 * offset are computed once, when the class loads, from dimension resources.
 */
package com.tencent.moka.utils.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;

/**
 * 文本带阴影
 */
class ShadowTextToast extends Toast {
    private TextView textView;

    /**
     * The radius comes from d12 but is capped at 25 px, whatever that dimension resolves to.
     */
    public static final int shadowRadius = Math.min(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d12), 25);
    public static final int shadowOffset = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04);

    ShadowTextToast(Context context) {
        super(context);
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast_text, null);
        textView = layout.findViewById(R.id.textview);

        // dx is 0, so the shadow falls straight down by shadowOffset, in the toast_text color.
        textView.setShadowLayer(shadowRadius, 0, shadowOffset, AppUtils.getColor(R.color.toast_text));
        setView(layout);
    }

    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
