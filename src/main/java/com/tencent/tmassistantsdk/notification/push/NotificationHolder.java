/*
 * Pairs a built notification with the push item it came from, for handing to the dispatcher; the
 * notification must be non-null, while the item may be null.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.app.Notification;

import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;

public class NotificationHolder {

	public Notification notification;
	public PushItem pushItem;

	public NotificationHolder(Notification n, PushItem item) {
		if (n == null)
			throw new NullPointerException("notification cannot be null.");
		this.notification = n;
		this.pushItem = item;
	}
}
