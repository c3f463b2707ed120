/*
 * Looks up the player's overlay views in a parent view and shows, hides and animates them: the
 * play icon, four cut icons with their tip views, a mask, the error display, the cut tips text
 * with its own mask, the choose-material tips, and a loading image with speed text. A single click
 * listener is shared by the play and cut icons, the mask and the error view, so that listener must
 * tell them apart by the view it receives. Four animations are loaded once and reused: icons fade
 * with the rotate pair and tips with the scale pair. Show and hide for the cut icons check the
 * current visibility first, so repeated calls do not restart an animation.
 */
package com.tencent.moka.player.controller.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.BitmapUtils;

/**
 * 播放状态相关的UI控制
 */
public class PlayerOverlayController {
    private View playIcon;
    private View cutStartIcon;
    private View cutAddIcon;
    private View cutCancelIcon;
    private View cutFinishIcon;
    private View tipsCutStart;
    private View tipsCutAdd;
    private View tipsCutCancel;
    private View tipsCutFinish;
    private View maskView;
    private ErrorDisplay errorView;
    private TextView cutTipsText;
    private View cutTipsMask;
    private View chooseMaterialIcon;
    private View chooseMaterialText;
    private ImageView loadingImage;
    private TextView loadingSpeedText;

    private Animation rotateFadeIn;
    private Animation rotateFadeOut;
    private Animation scaleFadeIn;
    private Animation scaleFadeOut;
    private AnimationDrawable loadingDrawable;

    /**
     * The parent must contain every id looked up here, since most views are used straight away
     * without a null check.
     */
    public PlayerOverlayController(Context context, View parent, View.OnClickListener listener) {
        playIcon = parent.findViewById(R.id.icon_play);
        playIcon.setOnClickListener(listener);
        cutStartIcon = parent.findViewById(R.id.icon_cut_start);
        cutStartIcon.setOnClickListener(listener);
        cutAddIcon = parent.findViewById(R.id.icon_cut_add);
        cutAddIcon.setOnClickListener(listener);
        cutCancelIcon = parent.findViewById(R.id.icon_cut_cancel);
        cutCancelIcon.setOnClickListener(listener);
        cutFinishIcon = parent.findViewById(R.id.icon_cut_finish);
        cutFinishIcon.setOnClickListener(listener);
        tipsCutStart = parent.findViewById(R.id.tips_cut_start);
        tipsCutAdd = parent.findViewById(R.id.tips_cut_add);
        tipsCutCancel = parent.findViewById(R.id.tips_cut_cancel);
        tipsCutFinish = parent.findViewById(R.id.tips_cut_finish);
        maskView = parent.findViewById(R.id.player_mask_view);
        maskView.setOnClickListener(listener);
        // The player_ui_error view is used both as an ErrorDisplay and as a View, so it must be a
        // View that implements ErrorDisplay, such as PlayerErrorView.
        errorView = (ErrorDisplay) parent.findViewById(R.id.player_ui_error);
        ((View) errorView).setOnClickListener(listener);
        cutTipsText = parent.findViewById(R.id.cut_tips_text);
        // Text and mask start out hidden together, which showCutTips and hideCutTips rely on when
        // they toggle both based on the text alone.
        cutTipsText.setVisibility(View.GONE);
        cutTipsMask = parent.findViewById(R.id.cut_tips_mask);
        cutTipsMask.setVisibility(View.GONE);
        chooseMaterialIcon = parent.findViewById(R.id.choose_material_tips_icon);
        chooseMaterialText = parent.findViewById(R.id.choose_material_tips_text);
        loadingImage = parent.findViewById(R.id.player_loading_img);
        loadingSpeedText = parent.findViewById(R.id.loading_speed_text);

        // Animations must be loaded before any show or hide call uses them.
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        rotateFadeIn = AnimationUtils.loadAnimation(context, R.anim.rotate_fade_in);
        rotateFadeOut = AnimationUtils.loadAnimation(context, R.anim.rotate_fade_out);
        scaleFadeIn = AnimationUtils.loadAnimation(context, R.anim.scale_fade_in);
        scaleFadeOut = AnimationUtils.loadAnimation(context, R.anim.scale_fade_out);
    }

    /**
     * No visibility check, so each call restarts the fade-in even when the icon is already
     * showing.
     */
    public void showPlay() {
        playIcon.startAnimation(rotateFadeIn);
        playIcon.setVisibility(View.VISIBLE);
    }

    public void hidePlay() {
        // Always fades out; call hidePlayIcon(false) to hide without an animation.
        hidePlayIcon(true);
    }

    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
    }

    public void hideMask() {
        maskView.setVisibility(View.GONE);
    }

    public void hideMaskAndError() {
        maskView.setVisibility(View.GONE);
        // The error view is hidden through the boolean ErrorDisplay overload, not
        // View.setVisibility.
        errorView.setVisibility(false);
    }

    public void showCutAdd() {
        // The icon animates only when it changes to visible, so repeated calls are cheap.
        if (cutAddIcon.getVisibility() != View.VISIBLE) {
            cutAddIcon.startAnimation(rotateFadeIn);
            cutAddIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public int getCutAddVisibility() {
        return cutAddIcon.getVisibility();
    }

    public void showTipsCutAdd() {
        tipsCutAdd.startAnimation(scaleFadeIn);
        tipsCutAdd.setVisibility(View.VISIBLE);
    }

    public void hideCutAdd() {
        // The tip is faded out only when the icon was not already GONE, so a tip left showing next
        // to a hidden icon stays visible.
        if (cutAddIcon.getVisibility() != View.GONE) {
            cutAddIcon.setVisibility(View.GONE);
            if (tipsCutAdd.getVisibility() != View.GONE) {
                tipsCutAdd.startAnimation(scaleFadeOut);
                tipsCutAdd.setVisibility(View.GONE);
            }
        }
    }

    public void showCutStart() {
        if (cutStartIcon.getVisibility() != View.VISIBLE) {
            // Here visibility is set before the animation starts, the reverse of the order in
            // showCutAdd.
            cutStartIcon.setVisibility(View.VISIBLE);
            cutStartIcon.startAnimation(rotateFadeIn);
        }
    }

    public void showTipsCutStart() {
        tipsCutStart.startAnimation(scaleFadeIn);
        tipsCutStart.setVisibility(View.VISIBLE);
    }

    public void hideCutStart() {
        if (cutStartIcon.getVisibility() != View.GONE) {
            cutStartIcon.setVisibility(View.GONE);
            if (tipsCutStart.getVisibility() != View.GONE) {
                tipsCutStart.startAnimation(scaleFadeOut);
                tipsCutStart.setVisibility(View.GONE);
            }
        }
    }

    public void showCutFinish() {
        if (cutFinishIcon.getVisibility() != View.VISIBLE) {
            cutFinishIcon.setVisibility(View.VISIBLE);
            cutFinishIcon.startAnimation(rotateFadeIn);
        }
    }

    public void showTipsCutFinish() {
        tipsCutFinish.startAnimation(scaleFadeIn);
        tipsCutFinish.setVisibility(View.VISIBLE);
    }

    public void hideCutFinish() {
        if (cutFinishIcon.getVisibility() != View.GONE) {
            cutFinishIcon.setVisibility(View.GONE);
            if (tipsCutFinish.getVisibility() != View.GONE) {
                tipsCutFinish.startAnimation(scaleFadeOut);
                tipsCutFinish.setVisibility(View.GONE);
            }
        }
    }

    public void showCutCancel() {
        if (cutCancelIcon.getVisibility() != View.VISIBLE) {
            cutCancelIcon.setVisibility(View.VISIBLE);
            cutCancelIcon.startAnimation(rotateFadeIn);
        }
    }

    public void showTipsCutCancel() {
        tipsCutCancel.startAnimation(scaleFadeIn);
        tipsCutCancel.setVisibility(View.VISIBLE);
    }

    public void hideCutCancel() {
        if (cutCancelIcon.getVisibility() != View.GONE) {
            cutCancelIcon.setVisibility(View.GONE);
            if (tipsCutCancel.getVisibility() != View.GONE) {
                tipsCutCancel.startAnimation(scaleFadeOut);
                tipsCutCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * withAction only chooses whether to play the fade-out; the icon ends up GONE either way.
     */
    public void hidePlayIcon(boolean withAction) {
        if (withAction) {
            playIcon.startAnimation(rotateFadeOut);
        }
        playIcon.setVisibility(View.GONE);
    }

    public boolean isMaskVisible() {
        // INVISIBLE counts as visible here, and a missing mask view counts as not visible.
        return maskView != null && maskView.getVisibility() != View.GONE;
    }

    public void showError(String msg, int errorType, int subType) {
        // Does nothing when no error view was found.
        if (errorView != null) {
            errorView.showError(msg, errorType, subType);
        }
    }

    public void hideChooseMaterialTips() {
        chooseMaterialIcon.setVisibility(View.GONE);
        chooseMaterialText.setVisibility(View.GONE);
    }

    public void showCutTips(String string) {
        cutTipsText.setText(string);
        // The text updates on every call, but text and mask are switched on only when the text was
        // not already visible.
        if (cutTipsText.getVisibility() != View.VISIBLE) {
            cutTipsText.setVisibility(View.VISIBLE);
            cutTipsMask.setVisibility(View.VISIBLE);
        }
    }

    public void hideCutTips() {
        if (cutTipsText.getVisibility() != View.GONE) {
            cutTipsText.setVisibility(View.GONE);
            cutTipsMask.setVisibility(View.GONE);
        }
    }

    public void setLoadingSpeed(String speed) {
        // Ignores the call when the speed view is missing.
        if (loadingSpeedText != null) {
            loadingSpeedText.setText(speed);
        }
    }

    public void hideLoading() {
        // The drawable is created lazily in showLoading, so it can be null if loading was never
        // shown.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        loadingImage.setVisibility(View.GONE);
        // Clears the speed so the next show does not briefly display an old value.
        loadingSpeedText.setText("");
        loadingSpeedText.setVisibility(View.GONE);
    }

    public void showLoading(boolean showSpeed) {
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingDrawable == null) {
            // Built on the first show and reused afterwards, so later shows only restart it.
            loadingDrawable = BitmapUtils.createAnimation(R.drawable.refresh_png_series, 13, 2, 32);
        }
        // Setting the image, starting the drawable and invalidating all run later through
        // MokaApplication.post instead of inline.
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                loadingImage.setImageDrawable(loadingDrawable);
                loadingDrawable.start();
                loadingImage.invalidate();
            }
        });
    }

    public void showLoadingSpeed() {
        // Only makes the speed text visible; its content comes from setLoadingSpeed.
        loadingSpeedText.setVisibility(View.VISIBLE);
    }

}
