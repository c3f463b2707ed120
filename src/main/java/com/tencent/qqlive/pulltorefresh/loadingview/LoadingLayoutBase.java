/*
 * Base class for pull-to-refresh header views. Subclasses inflate their layout and assign
 * loadingView, loadingText and, if they use one, backgroundView, and the setters here act on
 * whichever of those were assigned, skipping the rest. The abstract methods are the state changes
 * a caller drives during a pull: arrow up or down, loading, retry, page over and reset.
 * loadingActive records whether loading was last requested, so reattaching to a window can restart
 * the spinner, and detaching stops it.
 */
package com.tencent.qqlive.pulltorefresh.loadingview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**   
 * @Description: 对于UI的操作接口
 */
public abstract class LoadingLayoutBase extends FrameLayout {

	// ===========================================================
	// Fields
	// ===========================================================

	protected int mode;// 模式
	protected String pullLabel;
	protected String releaseLabel;
	protected String pageOverLabel;

	protected LoadingView loadingView;
	protected TextView loadingText;
	protected View backgroundView;

	/**
	 * Stored by setLoadingInfo and handed unchanged to the image click listener.
	 */
	protected LoadingInfo loadingInfo;
	protected OnSizeChangeListener sizeChangeListener;
	/**
	 * Held weakly, so a listener referenced nowhere else can be collected, after which get()
	 * returns null.
	 */
	protected WeakReference<OnLoadingImageClickListener> imageClickListener;
	/**
	 * Set by showLoading and cleared by the other state calls and by GONE visibility; only read in
	 * onAttachedToWindow.
	 */
	protected boolean loadingActive = false;

	public interface OnLoadingImageClickListener {
		public void onImageClick(LoadingInfo loadingInfo);
	}

	public interface OnSizeChangeListener {
		public void onContentChanged(final boolean visible);
	}

	public LoadingLayoutBase(@NonNull Context context) {
		super(context);
	}

	public int getMode() {
		return mode;
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setPageOverLabel(String pageOverLabel) {
		this.pageOverLabel = pageOverLabel;
	}

	public void setLoadingBackground(int color) {
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(color);
		}
	}

	public void setLoadingTextColor(int color) {
		if (loadingText != null) {
			loadingText.setTextColor(color);
		}
	}

	public void setLoadingTextSize(float size) {
		if (loadingText != null) {
			loadingText.setTextSize(size);
		}
	}

	public void setLoadingText(String loadingText) {
		if (this.loadingText != null) {
			this.loadingText.setText(loadingText);
		}
	}

	/**
	 * getLayoutParams() is null until the view has a parent, so setWidth and setHeight must be
	 * called after it is added.
	 */
	public void setWidth(int width) {
		getLayoutParams().width = width;
		requestLayout();
	}

	public void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the spinner only if it is still visible and loading was active when the view
		// left the window.
		if (loadingView != null) {
			if (loadingView.getVisibility() == View.VISIBLE && loadingActive)
				loadingView.startLoadingAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (loadingView != null)
			loadingView.stopLoadingAnimation();
		super.onDetachedFromWindow();
	}

	public void setOnSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
		this.sizeChangeListener = sizeChangeListener;
	}
	
	public void setLoadingImageClickListener(OnLoadingImageClickListener clickListener) {
		imageClickListener = new WeakReference<OnLoadingImageClickListener>(clickListener);
	}
	
	public abstract void setLoadingInfo(final LoadingInfo loadingInfo);
	public abstract void showPullLabel();
	public abstract void showRetryLabel();
	public abstract void rotateArrowUp(); //箭头向上旋转
    public abstract void rotateArrowDown(); //箭头向下旋转
    public abstract void showLoading();//显示Loading View
    public abstract void showPageOver();
    public abstract void reset();
}
