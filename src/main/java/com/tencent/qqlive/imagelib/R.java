package com.tencent.qqlive.imagelib;

/**
 * The image library's resource names, mapped to the app's generated resources (com.tencent.moka.R).
 */
public final class R {
	public static final class styleable {
		public static final int[] TXImageView = com.tencent.moka.R.styleable.TXImageView;
		public static final int TXImageView_ImageShape = com.tencent.moka.R.styleable.TXImageView_ImageShape;
		public static final int TXImageView_press_darken = com.tencent.moka.R.styleable.TXImageView_press_darken;
	}
}
