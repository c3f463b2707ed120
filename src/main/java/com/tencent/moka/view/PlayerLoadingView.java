/*
 * Loading indicator whose frame animation is tied to its visibility. setVisibility restarts the
 * animation each time the view becomes visible, and stops it and clears the image when hidden,
 * before applying the visibility itself.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.moka.R;

public class PlayerLoadingView extends FrameLayout {

    private ImageView loadingImage;
    /**
     * Animation taken from loadingImage's drawable at the last show, kept so hiding can stop it.
     */
    private AnimationDrawable loadingAnimation;

    public PlayerLoadingView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View content = LayoutInflater.from(context).inflate(R.layout.player_loading_animation_view, this, true);
        loadingImage = (ImageView) content.findViewById(R.id.loading_img);
    }

    @Override
    public void setVisibility(int visibility) {
        if (View.VISIBLE == visibility) {
            // Only a change from not visible to visible restarts; repeated VISIBLE calls leave a
            // running animation alone.
            if (getVisibility() != View.VISIBLE) {
                clearAnimation();
                // Setting the resource again yields the drawable anew; a running animation is
                // stopped before start so it begins from its first frame.
                loadingImage.setImageResource(R.drawable.player_loading_anim);
                loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                if (null != loadingAnimation) {
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    loadingAnimation.start();
                }
            }
        } else {
            loadingImage.clearAnimation();
            // Resource 0 clears the image so no frame stays drawn while hidden.
            loadingImage.setImageResource(0);
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
        }
        super.setVisibility(visibility);
    }

}
