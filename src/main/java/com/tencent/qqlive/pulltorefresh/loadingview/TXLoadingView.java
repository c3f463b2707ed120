/*
 * The spinner used by both headers: an ImageView that plays a frame AnimationDrawable while
 * loading, plus slide-in and slide-out translations for show() and hide(). startLoadingAnimation
 * builds the frame drawable on first use and then starts it. stopLoadingAnimation clears the image
 * and drops the drawable, so the next start builds it again. Going GONE or leaving the window also
 * stops the animation.
 */
package com.tencent.qqlive.pulltorefresh.loadingview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tencent.qqlive.pulltorefresh.PullToRefreshConfig;
import com.tencent.qqlive.pulltorefresh.R;

public class TXLoadingView extends LoadingView {
	private static final String logTag = TXLoadingView.class.getSimpleName();
	private ImageView loadingImage;
	private AnimationDrawable frameAnimation;

	private Animation showAnimation;
	private Animation hideAnimation;

	public TXLoadingView(Context context) {
		super(context);
		initView(context, null);
	}

	public TXLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TXLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		final View root = LayoutInflater.from(context).inflate(
				R.layout.pull_loading_animation_view, this, true);
		loadingImage = (ImageView) root
				.findViewById(R.id.loading_img);
		// Starts INVISIBLE, keeping its layout space until show() or startLoadingAnimation makes
		// it visible.
		setVisibility(View.INVISIBLE);
		initAnimations();

		frameAnimation = null;
	}

	private void initAnimations() {
		final Interpolator linearInterpolator = new LinearInterpolator();

		// Y moves from -1 to 0 of the view's own height, sliding it down into place over 300 ms.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		showAnimation.setInterpolator(linearInterpolator);
		showAnimation.setDuration(300);
		showAnimation.setFillBefore(true);
		showAnimation.setFillAfter(false);
		showAnimation.setFillEnabled(true);

		// Slides up by its own height and, because of fillAfter, stays there; the view's
		// visibility is not changed.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		hideAnimation.setInterpolator(linearInterpolator);
		hideAnimation.setDuration(300);
		hideAnimation.setFillAfter(true);
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
		this.clearAnimation();
		loadingImage.clearAnimation();
		// A running frame animation is stopped and dropped, so the static image set below replaces
		// it.
		if (frameAnimation != null && frameAnimation.isRunning()) {
			frameAnimation.stop();
			frameAnimation = null;
		}

		// A positive resource id from the config overrides the built-in image.
		if (PullToRefreshConfig.getLoadingImageResId() > 0) {
			loadingImage.setImageResource(PullToRefreshConfig.getLoadingImageResId());
		} else {
			loadingImage.setImageResource(R.drawable.loading15);
		}

		this.startAnimation(showAnimation);
	}

	@Override
	public void hide() {
		stopLoadingAnimation();
		this.clearAnimation();
		this.startAnimation(hideAnimation);
	}

	@Override
	public void startLoadingAnimation() {
		this.clearAnimation();
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);

		try {
			if (frameAnimation == null) {
				if (PullToRefreshConfig.getAnimationDrawable() != null) {
					frameAnimation = PullToRefreshConfig.getAnimationDrawable();
					loadingImage.setImageDrawable(frameAnimation);
				} else {
					loadingImage.setImageResource(R.drawable.loading15);
					// The cast assumes the resource is an animation list; any exception, such as a
					// ClassCastException, is caught and logged, and no animation runs.
					frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
				}
			}

			if (frameAnimation != null) {
				if (frameAnimation.isRunning())
					frameAnimation.stop();
				frameAnimation.start();
			}
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
	}

	@Override
	public void stopLoadingAnimation() {
		if (loadingImage != null) {
			loadingImage.clearAnimation();
			// Resource id 0 clears the image, so the stopped view shows nothing.
			loadingImage.setImageResource(0);
		}

		if (frameAnimation != null) {
			frameAnimation.stop();
			frameAnimation = null;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			stopLoadingAnimation();
		}
		super.setVisibility(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopLoadingAnimation();
		super.onDetachedFromWindow();
	}
}
