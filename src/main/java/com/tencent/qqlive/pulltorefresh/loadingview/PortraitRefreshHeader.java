/*
 * A header that shows an optional caption and image from LoadingInfo above a TXLoadingView
 * spinner. setLoadingInfo sizes, shows or collapses the caption and image, and reports content
 * changes to the size listener. The arrow and loading calls only show, hide or animate the
 * spinner, and leave it alone in modes 20, 33 and 36. A colour given to setLoadingBackground
 * survives later setLoadingInfo calls until reset().
 */
package com.tencent.qqlive.pulltorefresh.loadingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshConfig;
import com.tencent.qqlive.pulltorefresh.R;
import com.tencent.qqlive.pulltorefresh.ThemeUtils;

public class PortraitRefreshHeader extends LoadingLayoutBase {
	private TXImageView portraitView;
	private View container;
	private String imageUrl;	//头像URL地址
	private int customBackgroundColor = Color.WHITE;
	private boolean hasCustomBackground = false;
	
	/**
	 * Caption height as returned by ThemeUtils; it is also the image's top margin, which places
	 * the image just below the caption.
	 */
	private final int textHeight = ThemeUtils.getThemeDimension(new int[]{40}, 80);	//Loading文字显示高度
	/**
	 * Set from the minimum screen size in the constructor; the image is a third of this tall.
	 */
	private int imageHeight = 0;

	public PortraitRefreshHeader(Context context, int mode) {
		super(context);
		this.mode = mode;
		
		imageHeight = ThemeUtils.getMinScreenSize();
		container = LayoutInflater.from(context).inflate(
				R.layout.pulldown_to_refresh_view, this, true);
		
		portraitView = (TXImageView) container.findViewById(R.id.portrait_view);
		loadingText = (TextView) container.findViewById(R.id.portrait_text);
		loadingView = (TXLoadingView) container.findViewById(R.id.view_4_loading);
		
		if(PullToRefreshConfig.getFrameLayoutParams() != null)
			loadingView.setLayoutParams(PullToRefreshConfig.getFrameLayoutParams());
		
		portraitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPortraitClick();
			}
		});
	}

	private void onPortraitClick() {
		// The per-view weak listener takes precedence; the global listener is used only when none
		// was set or it has been collected.
		if (imageClickListener != null && imageClickListener.get() != null) {
			imageClickListener.get().onImageClick(loadingInfo);
		} else {
			if (PullToRefreshConfig.getLoadingImageClickListener() != null)
				PullToRefreshConfig.getLoadingImageClickListener().onImageClick(loadingInfo);
		}
	}

	@Override
	public void setLoadingInfo(LoadingInfo loadingInfo) {
		// If given null info, or if a view is missing, the method returns with no state changed,
		// not even the stored info.
		if (portraitView == null || loadingText == null || loadingInfo == null)
			return;
		
		this.loadingInfo = loadingInfo;
		// A non-null background drawable is shown in place of any colour. Otherwise a colour from
		// setLoadingBackground overrides the info's colour until reset(). An empty
		// or unparseable colour becomes transparent.
		if (loadingInfo.background != null) {
			container.setBackgroundDrawable(loadingInfo.background);
		} else if (!hasCustomBackground) {
			final int bgColor = TextUtils.isEmpty(loadingInfo.backgroundColor) ? 
					getResources().getColor(R.color.transparent) : 
						ThemeUtils.parseColor(loadingInfo.backgroundColor, getResources().getColor(R.color.transparent));
			container.setBackgroundColor(bgColor);
		} else {
			container.setBackgroundColor(customBackgroundColor);
		}
		
		// isNewUrlEmpty holds the URL stored by the previous call, before the reassignment below,
		// and isOldUrlEmpty holds the incoming URL; they are compared further down.
		final boolean isNewUrlEmpty = TextUtils.isEmpty(imageUrl);
		final boolean isOldUrlEmpty = TextUtils.isEmpty(loadingInfo.imageUrl);
		final boolean isTextEmpty = TextUtils.isEmpty(loadingInfo.text);
		imageUrl = loadingInfo.imageUrl;

		if (!TextUtils.isEmpty(imageUrl)) {
			// The image fills the width at a third of imageHeight; for example, a minimum screen
			// size of 1080 gives a 360 px image.
			final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight / 3);
			if (!isTextEmpty) {
				loadingText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textHeight));
				imageParams.topMargin = textHeight;
				loadingText.setText(loadingInfo.text);
				if (!TextUtils.isEmpty(loadingInfo.textColor))
					loadingText.setTextColor(ThemeUtils.parseColor(loadingInfo.textColor));
			} else {
				// With no text, the caption collapses to zero height and the image moves up to the
				// top.
				loadingText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
				imageParams.topMargin = 0;
			}

			portraitView.setLayoutParams(imageParams);
			
			// A bitmap the configured loader returns right away is used as a placeholder while
			// TXImageView loads the URL.
			Bitmap tempBitmap = PullToRefreshConfig.getImageLoader().loadBitmap(imageUrl);
			final TXImageView.ImageOptions imageOptions = new TXImageView.ImageOptions();
			if (null != tempBitmap) {
				imageOptions.placeholderDrawable = new BitmapDrawable(tempBitmap);
			}
			
			portraitView.setImageUrl(imageUrl, imageOptions);  //设置图片地址
			// Child visibility is always updated; the size callback only when a size listener is set.
			portraitView.setVisibility(View.VISIBLE);
			if (!isTextEmpty) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			if (sizeChangeListener != null) {
				sizeChangeListener.onContentChanged(true);
			}
		} else {
			portraitView.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			portraitView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
			loadingText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
			
			// Reports false only when the previous call had an image and this one has none: a URL
			// followed by an empty one fires it, but two empty calls in a row do not.
			if (isNewUrlEmpty != isOldUrlEmpty && sizeChangeListener != null)
				sizeChangeListener.onContentChanged(false);
		}
			
	}

	@Override
	public void showPullLabel() {
	}
	
	protected boolean isSpecialMode() {
		return mode == 33 
				|| mode == 36
				|| mode == 20;
	}

	@Override
	public void showRetryLabel() {
		// Only clears the flag, so a later reattach won't restart the spinner; nothing visible
		// changes.
		loadingActive = false;
	}

	@Override
	public void rotateArrowUp() {
		if (!isSpecialMode()) {
			loadingView.hide();
		}
	}

	@Override
	public void rotateArrowDown() {
		if (!isSpecialMode()) {
			loadingView.show();
		}
	}

	@Override
	public void showLoading() {
		loadingActive = true;
		// The flag is set even in special modes, so onAttachedToWindow can still start a visible
		// spinner there.
		if (!isSpecialMode())
			loadingView.startLoadingAnimation();
	}

	@Override
	public void showPageOver() {
		loadingActive = false;
	}

	@Override
	public void setLoadingBackground(int color) {
		// Only the first colour since the last reset() is applied; later calls are ignored until
		// reset() runs.
		if (!hasCustomBackground) {
			container.setBackgroundColor(color);
			customBackgroundColor = color;
			hasCustomBackground = true;
		}
	}

	@Override
	public void reset() {
		hasCustomBackground = false;	
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Pushes the visibility to each child too; GONE also clears loadingActive, and
		// TXLoadingView stops its animation when it goes GONE.
		if (visibility == View.GONE) {
			loadingActive = false;
		}
		if (loadingView != null)
			loadingView.setVisibility(visibility);
		if (portraitView != null)
			portraitView.setVisibility(visibility);
		if (loadingText != null)
			loadingText.setVisibility(visibility);
		super.setVisibility(visibility);
	}

}
