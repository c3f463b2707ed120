/*
 * Builds a push notification from the notification_card2 layout, showing title, icon and text
 * content plus a right-hand button. Validation adds a non-empty content requirement to the
 * template's checks. The content view must be built before the right button, because
 * buildRightButton inserts its button layout into contentViews; the base template calls them in
 * that order.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.text.TextUtils;
import android.view.View;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.util.ResourceUtils;

public class ContentNotification extends PushNotificationTemplate {
	public ContentNotification(int notificationId, PushItem pushItem) {
		super(notificationId, pushItem);
	}

	@Override
	protected boolean isContentValid() {
		boolean result = false;
		// Fails when the base check fails (null item or empty title) or when the content is empty;
		// only the empty-content case is logged here.
		if (super.isContentValid()) {
			if (TextUtils.isEmpty(this.pushItem.content)) {
				LogUtil.debug("PushNotificationType1", "jxlhPush content为空导致push无法显示！！");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean buildContentView() {
		inflateLayout("notification_card2");
		if (this.contentViews == null) {
			return false;
		}
		fillContent();
		return true;
	}

	@Override
	protected boolean buildRightButton() {
		int layoutResId = ResourceUtils.getLayoutId("notification_right");

		// A pushed button that lacks either its label or its action URL is replaced by a default
		// button with a fixed label that opens the item's own action URL.
		if ((this.button == null) || (this.button.content == null)
				|| (TextUtils.isEmpty(this.button.content))
				|| (this.button.actionUrl == null)
				|| (TextUtils.isEmpty(this.button.actionUrl))) {
			Button btn = new Button();
			btn.content = "立刻查看";
			btn.actionUrl = this.pushItem.actionUrl;
			this.button = btn;
		}

		int viewIdAction = ResourceUtils.getViewId("rightButton");
		int viewIdContainer = ResourceUtils.getViewId("rightContainer");

		this.rightViews = createRemoteViews(layoutResId);
		this.rightViews.setOnClickPendingIntent(viewIdAction,
				createRightIntent());

		this.contentViews.removeAllViews(viewIdContainer);
		this.contentViews.addView(viewIdContainer, this.rightViews);
		this.contentViews.setViewVisibility(viewIdContainer, View.VISIBLE);

		// The label is read from the button in use (the pushed one or the default above), falls
		// back to the same default text, and is set on contentViews.
		String actionName = TextUtils.isEmpty(this.button.content) ? "立刻查看"
				: this.button.content;
		this.contentViews.setTextViewText(viewIdAction, actionName);
		return true;
	}
}
