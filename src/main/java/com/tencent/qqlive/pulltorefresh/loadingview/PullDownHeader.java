/*
 * A text-and-arrow header. rotateArrowUp shows the pull text and rotateArrowDown shows the release
 * label, each turning the arrow; showLoading swaps text and arrow for the TXLoadingView spinner.
 * Retry, page-over and setLoadingText each show a message with the arrow and spinner hidden and
 * stop the spinner. The mode chosen at construction sets which parts start visible.
 */
package com.tencent.qqlive.pulltorefresh.loadingview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqlive.pulltorefresh.PullToRefreshConfig;
import com.tencent.qqlive.pulltorefresh.R;

/**
 * 向下刷新加载更多 Loading
 */
public class PullDownHeader extends LoadingLayoutBase {

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	private ImageView arrowImage;

	private String retryText;
	private String pullText;

	public PullDownHeader(Context context, int mode,
			String releaseLabel, String pullText, String pageOverLabel) {
		super(context);
		this.mode = mode;
		final View header = LayoutInflater.from(context).inflate(
				R.layout.pulldown_to_refresh_header, this, true);
		loadingText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		loadingView = (TXLoadingView) header.findViewById(R.id.pull_to_refresh_progress);
		
		if(PullToRefreshConfig.getLinearLayoutParams() != null)
			loadingView.setLayoutParams(PullToRefreshConfig.getLinearLayoutParams());

		// Both rotations pivot on the arrow's centre, run linearly for 300 ms and hold their end
		// angle: rotateUp turns from 0 to -180 degrees, and rotateDown turns back from -180 to 0.
		final Interpolator linearInterpolator = new LinearInterpolator();
		rotateUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(linearInterpolator);
		rotateUpAnimation.setDuration(300);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(linearInterpolator);
		rotateDownAnimation.setDuration(300);
		rotateDownAnimation.setFillAfter(true);

		this.releaseLabel = releaseLabel;
		this.pullText = pullText;
		this.pageOverLabel = pageOverLabel;
		// The retry text is read from resources once and has no setter.
		retryText = context.getResources().getString(R.string.pull_retry);

		// Modes 20 and 36 hide the text and arrow and show only the spinner; mode 33 sets the pull
		// text and an up arrow; any other mode only sets a down arrow.
		switch (mode) {
		case 20:
		case 36:
			loadingText.setVisibility(View.GONE);
			arrowImage.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			break;
		case 33:
			loadingText.setText(this.pullText);
			arrowImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
			break;
		default:
			arrowImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
			break;
		}
	}

	@Override
	public void showPullLabel() {
		loadingActive = false;
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(pullText);
		arrowImage.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoadingAnimation();
	}

	@Override
	public void showRetryLabel() {
		loadingActive = false;
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(retryText);
		arrowImage.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoadingAnimation();
	}

	/**
	 * Plays rotateDownAnimation, turning the arrow from -180 back to 0 degrees, and restores the
	 * pull text.
	 */
	@Override
	public void rotateArrowUp() {
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(pullText);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateDownAnimation);
	}

	@Override
	public void rotateArrowDown() {
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(releaseLabel);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateUpAnimation);
	}

	@Override
	public void showLoading() {
		loadingActive = true;
		loadingText.setVisibility(View.GONE);
		// Drops the held rotation, so the arrow is upright when it is shown again.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoadingAnimation();
	}

	@Override
	public void setPageOverLabel(String label) {
		this.pageOverLabel = label;
	}

	@Override
	public void setLoadingText(String loadingText) {
		super.setLoadingText(loadingText);
		this.loadingText.setVisibility(View.VISIBLE);
		loadingActive = false;
		arrowImage.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoadingAnimation();
	}

	@Override
	public void showPageOver() {
		loadingActive = false;
		// An empty or null label hides the text instead of showing a blank line.
		if (TextUtils.isEmpty(pageOverLabel)) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(pageOverLabel);
		}
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoadingAnimation();
	}

	@Override
	public void setLoadingInfo(LoadingInfo loadingInfo) {
	}

	@Override
	public void reset() {
		
	}
	
	public void setReleaseImg(int resId){
		arrowImage.setImageResource(resId);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// GONE clears the flag so reattaching won't restart the spinner; the children keep their
		// own visibility.
		if (visibility == View.GONE) {
			loadingActive = false;
		}
		super.setVisibility(visibility);
	}
}
