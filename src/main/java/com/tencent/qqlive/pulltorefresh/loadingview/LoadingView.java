package com.tencent.qqlive.pulltorefresh.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A loading indicator: shown and hidden, with its animation started and stopped apart from that.
 */
public abstract class LoadingView extends FrameLayout {

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void show();

	public abstract void hide();

	public abstract void startLoadingAnimation();

	public abstract void stopLoadingAnimation();
}
