/*
 * Plain data describing a header's background, image URL and caption text, with its colours given
 * as strings.
 */
package com.tencent.qqlive.pulltorefresh.loadingview;

import android.graphics.drawable.Drawable;

public class LoadingInfo {
	public Drawable background = null;
	public String backgroundColor = null;
	
    public String imageUrl = "";
	
    public String text = "";
    public String textColor = null;
}
