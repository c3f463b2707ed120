/*
 * Builds a push notification from the notification_card3 layout with a right-hand button, and adds
 * an expanded view showing the item's HTML detail text. needsDetail runs last in the template's
 * build, after the notification exists, so it can attach contentViews as the big content view; its
 * return value decides whether the build succeeds.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.util.ResourceUtils;

public class DetailNotification extends PushNotificationTemplate {
	public DetailNotification(int notificationId, PushItem pushItem) {
		super(notificationId, pushItem);
	}

	@Override
	protected boolean isContentValid() {
		boolean result = false;
		if (super.isContentValid()) {
			if (TextUtils.isEmpty(this.pushItem.content)) {
				LogUtil.debug("PushNotificationType3", "jxlhPush content为空导致push无法显示！！");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean buildContentView() {
		inflateLayout("notification_card3");
		if (this.contentViews == null) {
			return false;
		}
		fillContent();

		return true;
	}

	@Override
	protected boolean buildRightButton() {
		boolean result = false;

		// The same default-button rule as the other templates applies, with its own fixed label;
		// the label is rendered from HTML on rightViews.
		if ((this.button == null) || (this.button.content == null)
				|| (TextUtils.isEmpty(this.button.content))
				|| (this.button.actionUrl == null)
				|| (TextUtils.isEmpty(this.button.actionUrl))) {
			Button btn = new Button();
			btn.content = "立即更新";
			btn.actionUrl = this.pushItem.actionUrl;
			this.button = btn;
		}

		this.rightViews = createRemoteViews(ResourceUtils
				.getLayoutId("notification_right"));

		int viewIdButton = ResourceUtils.getViewId("rightButton");

		this.rightViews.setTextViewText(viewIdButton,
				Html.fromHtml(this.button.content));

		this.rightViews.setOnClickPendingIntent(viewIdButton,
				createRightIntent());

		int viewIdContainer = ResourceUtils.getViewId("rightContainer");
		this.contentViews.removeAllViews(viewIdContainer);
		this.contentViews.addView(viewIdContainer, this.rightViews);

		this.contentViews.setViewVisibility(viewIdContainer, View.VISIBLE);

		if (this.rightViews != null) {
			result = true;
		}
		return result;
	}

	@Override
	protected boolean needsDetail()
	{
		boolean result = false;
		if (this.pushItem == null) {
			result = false;
		} else {
			// Items with detail text, or with template 7, take the expanded path; all others
			// succeed with no expanded view. Template 7 with empty detail text, or a null
			// contentViews, leaves the result false and fails the build.
			if (((this.pushItem.detailContent != null)
					&& (!this.pushItem.detailContent.equals("")))
					|| (this.pushItem.pushTemplate == 7)) {
				if ((this.contentViews != null)
						&& (!TextUtils.isEmpty(this.pushItem.detailContent))) {
					int viewIdText = ResourceUtils.getViewId("big_text");
					// The detail text size follows the style's content size only when that size is
					// positive.
					if (this.contentSize > 0) {
						this.contentViews.setFloat(viewIdText, "setTextSize",
								this.contentSize);
					}
					this.contentViews.setTextViewText(viewIdText,
							Html.fromHtml(this.pushItem.detailContent));
					this.contentViews.setViewVisibility(viewIdText,
							View.VISIBLE);

					// The expanded view is the same RemoteViews object as the collapsed content,
					// now with big_text made visible.
					this.detailViews = this.contentViews;

					result = setBigContentView(this.notification,
							this.detailViews);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
}
