package com.tencent.moka.utils.toast.popup;

import android.view.View;

import com.tencent.moka.utils.popup.style.BackgroundConfig;

/**
 * One popup: the view that is shown and animated, its animation type (see PopupAnimations) and
 * the listener of a click on it.
 */
public class PopupConfig extends BackgroundConfig {

    public interface ClickListener {
        void onClick(View v);
    }

    private final View anchorView;
    private final int animationType;

    public PopupConfig(View anchorView, int animationType) {
        this.anchorView = anchorView;
        this.animationType = animationType;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public int getAnimationType() {
        return animationType;
    }
}
