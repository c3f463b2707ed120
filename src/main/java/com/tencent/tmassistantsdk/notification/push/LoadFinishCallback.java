/*
 * Forwards the task group's completion code to the owning notification's onLoadFinished, which
 * shows or reports the result.
 */
package com.tencent.tmassistantsdk.notification.push;

import com.tencent.tmassistantsdk.notification.taskmanager.GroupCallback;

class LoadFinishCallback implements GroupCallback {
	final PushNotificationBase owner;

	LoadFinishCallback(PushNotificationBase owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int errorcode) {
		this.owner.onLoadFinished(errorcode);
	}
}
