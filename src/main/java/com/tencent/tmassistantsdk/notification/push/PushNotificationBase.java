/*
 * Drives the lifecycle of one push notification: start validates, builds, then runs the queued
 * load tasks, and onLoadFinished shows or reports the outcome. Subclasses queue tasks during the
 * build through addLoadTask; the task group's listener calls onLoadFinished when they complete.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.app.Notification;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.PushDispatcher;
import com.tencent.tmassistantsdk.notification.taskmanager.LoaderTask;
import com.tencent.tmassistantsdk.notification.taskmanager.TaskGroup;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;

public abstract class PushNotificationBase {
	public int notificationId = 0;
	public Notification notification = null;
	public NotificationListener listener = null;

	public TaskGroup loader = new TaskGroup();

	public PushNotificationBase(int notificationId) {
		this.notificationId = notificationId;
		loader.setListener(new LoadFinishCallback(this));
	}

	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Result codes are 7 when the action URL is missing, 5 for invalid content, and 6 when the
		// build fails or yields no notification; only a successful build starts the loader, whose
		// completion supplies the final code.
		if (isActionUrlMissing()) {
			onLoadFinished(7);
		} else if (!isContentValid()) {
			onLoadFinished(5);
		} else {
			if (!buildNotification() || notification == null) {
				onLoadFinished(6);
			} else {
				loader.start();
			}
		}
	}

	protected abstract boolean buildNotification();

	protected abstract boolean isActionUrlMissing();

	/**
	 * 检查push通知的内容是否有效
	 * @return true 有效
	 */
	protected abstract boolean isContentValid();

	protected void addLoadTask(LoaderTask task) {
		if (task != null) {
			loader.addTask(task);
		}
	}

	public void onLoadFinished(int errorcode) {
		// Code 0 hands the notification to the dispatcher for display; the listener, if set, is
		// told in every case.
		if (errorcode == 0) {
			LogUtil.info("push", "jxlhPush loadNotificationFinish success and send notification...");
			PushDispatcher.getInstance().showNotification(notificationId, new NotificationHolder(notification, getPushItem()));
		} else {
			LogUtil.info("push", "jxlhPush loadNotificationFinish failed and errorcode=" + errorcode);
		}

		if (listener != null) {
			listener.onFinish(this, errorcode);
		}
	}

	protected abstract PushItem getPushItem();
}
