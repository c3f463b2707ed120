/*
 * Fills one icon slot of an icon-list notification when its bitmap loads: index selects the view
 * id from iconIds, and the slot is made visible and given the bitmap only if the bitmap is
 * non-null and not recycled.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.tmassistantsdk.notification.taskmanager.BitmapCallback;

class IconLoadCallback implements BitmapCallback {
	final IconListNotification owner;
	final RemoteViews views;
	final int[] iconIds;
	final int index;

	IconLoadCallback(IconListNotification owner, RemoteViews views,
			int[] iconIds, int index) {
		this.owner = owner;
		this.views = views;
		this.iconIds = iconIds;
		this.index = index;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			this.views
					.setViewVisibility(this.iconIds[this.index], View.VISIBLE);
			this.views.setImageViewBitmap(this.iconIds[this.index], bitmap);
		}
	}
}
