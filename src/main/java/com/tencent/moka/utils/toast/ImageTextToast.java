/*
 * A toast whose view is an inflated layout holding a text view and an image view. setText and
 * setImage write into those two views.
 */
package com.tencent.moka.utils.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.moka.R;

class ImageTextToast extends Toast {
    private TextView textView;
    private ImageView imageView;

    ImageTextToast(Context context) {
        super(context);
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast_image_text, null);
        textView = layout.findViewById(R.id.textview);
        imageView = layout.findViewById(R.id.imageview);
        setView(layout);
    }

    /**
     * Toast's own setText only works on a view made by makeText, so the text is written to the
     * inflated TextView instead.
     */
    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setImage(Drawable drawable){
        imageView.setImageDrawable(drawable);
    }
}
