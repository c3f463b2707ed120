/*
 * Builds enter and exit animators for a popup's anchor view, and maps type codes to platform
 * window animation styles. Both builders share one duration and choose properties by the same
 * codes: 1 only fades, 2 slides horizontally, 3 scales from or to zero, 4 slides vertically, and
 * any other code only fades. Every code fades alpha alongside its motion. A missing anchor view
 * yields a null animator, which callers must handle.
 */
package com.tencent.moka.utils.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.moka.utils.toast.popup.PopupConfig;
import com.tencent.qqlive.utils.AnimatorUtils;

public class PopupAnimations {
	
	/**
	 * Duration in milliseconds for every enter and exit animator built here.
	 */
	private static final int DURATION = 250;
    
	/**
	 * 进入动画
	 */
	public static Animator createEnterAnimator(PopupConfig info) {
		// alpha
		PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1);
		ObjectAnimator anim = null;
		View anchor = info.getAnchorView();
		// Without an anchor, no animator is built and null is returned.
		if (null != anchor) {
			switch (info.getAnimationType()) {
				case 3:
					PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
					PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
					anim = AnimatorUtils.createAnimator(anchor, scaleXHolder, scaleYHolder, alphaHolder).setDuration(DURATION);
					break;
				case 1:
					anim = AnimatorUtils.createAnimator(anchor, alphaHolder).setDuration(DURATION);
					break;
				case 4:
					// Slides up 250px from below while fading in; the exit mirrors this, moving
					// from 0 to 250.
					PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("translationY", 250, 0);
					anim = AnimatorUtils.createAnimator(anchor, transYHolder, alphaHolder).setDuration(DURATION);
					break;
				case 2:
					// Enters from 500px to the left, but the exit leaves 500px to the right, so
					// the popup passes across instead of returning the way it came.
					PropertyValuesHolder transXHolder = PropertyValuesHolder.ofFloat("translationX", -500, 0);
					anim = AnimatorUtils.createAnimator(anchor, transXHolder, alphaHolder).setDuration(DURATION);
					break;
				default:
					anim = AnimatorUtils.createAnimator(anchor, alphaHolder).setDuration(DURATION);
			}
		}
		return anim;
	}
	
	/**
	 * 获取动画样式
	 */
	public static int getAnimationStyle(int type) {
		// Codes 2, 3 and 4 pick the translucent, dialog and input-method window animations; every
		// other code, including 1, uses the toast animation.
		int result;
		switch (type) {
            case 2:
                result = android.R.style.Animation_Translucent;
                break;
            case 3:
                result = android.R.style.Animation_Dialog;
                break;
            case 4:
                result = android.R.style.Animation_InputMethod;
                break;
			default:
				result = android.R.style.Animation_Toast;
				break;
		}
		return result;
	}
	
	/**
	 * 退出动画
	 */
	public static Animator createExitAnimator(PopupConfig info) {
		// alpha
		PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
		ObjectAnimator anim = null;
		View anchor = info.getAnchorView();
		if (null != anchor) {
			switch (info.getAnimationType()) {
				case 3:
					PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(
							"scaleX", 1, 0);
					PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(
							"scaleY", 1, 0);
					anim = AnimatorUtils.createAnimator(anchor, scaleXHolder, scaleYHolder, alphaHolder).setDuration(DURATION);
					break;
				case 1:
					anim = AnimatorUtils.createAnimator(anchor, alphaHolder).setDuration(DURATION);
					break;
				case 4:
					PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("translationY",
							0, 250);
					anim = AnimatorUtils.createAnimator(anchor, transYHolder, alphaHolder).setDuration(DURATION);
					break;
				case 2:
					PropertyValuesHolder transXHolder = PropertyValuesHolder.ofFloat(
							"translationX", 0, 500);
					anim = AnimatorUtils.createAnimator(anchor, transXHolder, alphaHolder).setDuration(DURATION);
					break;
				default:
					anim = AnimatorUtils.createAnimator(anchor, alphaHolder).setDuration(DURATION);
					break;
			}
		}
		return anim;
	}
}
