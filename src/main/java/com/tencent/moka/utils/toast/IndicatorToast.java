/*
 * A toast showing text, an image loaded from a URL, and an upward triangle. setTriangleOffset
 * moves the triangle so that its center lands on a given x inside its RelativeLayout parent,
 * letting the toast point at an on-screen element.
 */
package com.tencent.moka.utils.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.moka.R;
import com.tencent.qqlive.imagelib.view.TXImageView;

public class IndicatorToast extends Toast {
    private TextView textView;
    private TXImageView imageView;
    private ImageView triangleView;

    public IndicatorToast(Context context) {
        super(context);
        final View layout = LayoutInflater.from(context).inflate(R.layout.indicator_toast, null);
        textView = layout.findViewById(R.id.textview);
        imageView = layout.findViewById(R.id.imageview);
        triangleView = layout.findViewById(R.id.toast_triangle_up_view);
        setView(layout);
    }

    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setImageUrl(String url) {
        // The image is scaled with FIT_CENTER, so it fits inside the view without cropping.
        imageView.setImageUrl(url, ScalingUtils.ScaleType.FIT_CENTER, 0);
    }

    public void setTriangleOffset(int offset) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        // If the triangle has no layout params yet, the call does nothing.
        if (layoutParams != null) {
            // Subtracting half the width centers the triangle on offset. For example, offset 200
            // with width 24 gives leftMargin 188. The params are changed in place with no relayout
            // request, so calling this before the toast is shown lets the first layout pick it up.
            layoutParams.leftMargin = offset - layoutParams.width / 2;
        }
    }
}
