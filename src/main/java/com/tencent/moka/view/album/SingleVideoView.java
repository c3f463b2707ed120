/*
 * A square thumbnail tile with a title, sized so that three tiles fit across the screen width;
 * init inflates the layout, sets the rounded image and its frame to one square size, and
 * setImageUrl and setTitle fill the tile in afterwards.
 */
package com.tencent.moka.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;

public class SingleVideoView extends RelativeLayout {

    /**
     * Screen width minus three w32 gaps, split in three and computed once when the class loads;
     * e.g. a 1080 px screen with w32 = 32 px gives (1080 - 96) / 3 = 328.
     */
    private static final int itemSize = (AppUIUtils.getScreenWidth() - 3 * AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32)) / 3;
    private UrlImageView image;
    private TextView title;

    public SingleVideoView(Context context) {
        this(context, null);
    }

    public SingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_single_video, this);
        image = root.findViewById(R.id.image_single_video);
        title = root.findViewById(R.id.text_single_video);
        AppUIUtils.setFontLight(title);
        ImageView frame = root.findViewById(R.id.frame_single_video);
        image.setRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        if (params != null) {
            params.width = itemSize;
            params.height = itemSize;
        }
        // The frame is given the image's own params object, so it shares the image's square size
        // and placement rules.
        frame.setLayoutParams(params);
    }

    public void setImageUrl(String url) {
        image.loadUrl(url, R.drawable.pic_bkd_default);
    }

    public void setTitle(String s) {
        title.setText(s);
    }
}
