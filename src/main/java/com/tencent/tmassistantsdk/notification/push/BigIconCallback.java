/*
 * Receives the asynchronously loaded big icon bitmap and, when it is non-null and not recycled,
 * sets it on the owning template's content views under the big_icon view id.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.graphics.Bitmap;

import com.tencent.tmassistantsdk.notification.taskmanager.BitmapCallback;
import com.tencent.tmassistantsdk.notification.util.ResourceUtils;

class BigIconCallback implements BitmapCallback {
	final PushNotificationTemplate owner;

	BigIconCallback(PushNotificationTemplate owner) {
		this.owner = owner;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if ((bitmap != null) && (!bitmap.isRecycled()))
			this.owner.contentViews.setImageViewBitmap(
					ResourceUtils.getViewId("big_icon"), bitmap);
	}
}
