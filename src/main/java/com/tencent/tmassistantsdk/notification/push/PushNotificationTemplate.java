/*
 * Base for template-driven push notifications built on custom RemoteViews. buildNotification calls
 * the subclass's buildContentView, which inflates a layout through inflateLayout and fills it,
 * then buildRightButton, creates the Notification through NotificationFactory with content and
 * delete intents, and finally lets needsDetail add an expanded view. Style colors and sizes are
 * read from the dispatcher's push style at construction. Icon images are queued as load tasks that
 * fill views later through callbacks, and the content, button and delete intents all target
 * NotificationService with the push item's fields.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.NotificationService;
import com.tencent.tmassistantsdk.notification.PushDispatcher;
import com.tencent.tmassistantsdk.notification.PushStyle;
import com.tencent.tmassistantsdk.notification.cache.PushSourceConstants;
import com.tencent.tmassistantsdk.notification.taskmanager.ImgInfoTask;
import com.tencent.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.tmassistantsdk.notification.protocol.jce.ImgInfo;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.util.ResourceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class PushNotificationTemplate extends PushNotificationBase {
	protected int pushTemplate;
	protected PushItem pushItem = null;
	protected Button button = null;
	/**
	 * Filled by subclasses before the button intent is built; createIntent attaches it only to
	 * button intents.
	 */
	protected ArrayList<String> autoUpdateApps = null;
	/**
	 * Collapsed layout created by inflateLayout; subclasses add the right button into it, and the
	 * detail template also reuses it as the expanded view.
	 */
	protected RemoteViews contentViews = null;
	protected RemoteViews rightViews = null;
	protected RemoteViews detailViews = null;

	protected PushStyle style = null;

	protected Integer titleColor = null;
	protected Integer contentColor = null;
	protected float titleSize = -1.0f;
	protected float contentSize = -1.0f;
	private int logoResId = 0;
	private int iconResId = 0;
	/**
	 * Context used by createRemoteViews for the package name, read once when the class loads.
	 */
	private static Context context;
	static {
		context = GlobalUtil.getInstance().getContext();
	}

	protected abstract boolean buildRightButton();

	protected abstract boolean buildContentView();

	/**
	 * Without a push style, colors become 0 and sizes become 0.0. A 0 color or size means none is
	 * applied later. A null item leaves both sizes at -1.
	 */
	public PushNotificationTemplate(int notificationId, PushItem pushItem) {
		super(notificationId);
		TMLog.d("PushNotification", "PushNotification()");

		if (pushItem != null) {
			this.pushItem = pushItem;
			this.button = pushItem.button;
			this.pushTemplate = pushItem.pushTemplate;

			PushDispatcher dispatcher = PushDispatcher.getInstance();
			titleColor = Integer.valueOf(dispatcher.pushStyle == null ? 0
					: dispatcher.pushStyle.titleColor);
			contentColor = Integer.valueOf(dispatcher.pushStyle == null ? 0
					: dispatcher.pushStyle.contentColor);
			titleSize = (dispatcher.pushStyle == null ? 0.0F
					: dispatcher.pushStyle.titleSize);
			contentSize = (dispatcher.pushStyle == null ? 0.0F
					: dispatcher.pushStyle.contentSize);
		}
	}

	protected boolean needsDetail() {
		return true;
	}

	protected boolean buildNotification() {
		// Content must be built before the right button, because buildRightButton adds its views
		// into contentViews; if either step fails the method returns false, which start reports as
		// code 6.
		if ((!buildContentView()) || (!buildRightButton())) {
			return false;
		}
		String title = this.pushItem != null ? this.pushItem.title : "";

		logoResId = ResourceUtils.getDrawableId("logo32");
		// The notification auto-cancels and is not ongoing; the title, rendered from HTML, becomes
		// the ticker text.
		this.notification = NotificationFactory.createNotification(GlobalUtil.getInstance().getContext(),
				logoResId, this.contentViews, Html.fromHtml(title),
				System.currentTimeMillis(), createContentIntent(),
				createDeleteIntent(), true, false);
		if (this.notification == null) {
			LogUtil.info("pushNotification", "jxlhPush 构造Notification失败");
			return false;
		}
		// The build result is whatever needsDetail returns: true by default, while the detail
		// subclass can fail the build here.
		return needsDetail();
	}

	/**
	 * start checks this first, so a missing or empty action URL yields code 7 before content
	 * validation runs.
	 */
	protected boolean isActionUrlMissing() {
		return (this.pushItem == null)
				|| (this.pushItem.actionUrl == null)
				|| (TextUtils.isEmpty(this.pushItem.actionUrl));
	}

	protected boolean isContentValid() {
		// The base rule requires a non-null item with a non-empty title; subclasses add their own
		// field checks on top of it.
		boolean flag = false;
		if (this.pushItem != null) {
			TMLog.d("AppUpdateEngine", "pushInfo id=" + this.pushItem.id + " type="
					+ this.pushItem.type + " template="
					+ this.pushItem.pushTemplate);
			flag = true;

			if (TextUtils.isEmpty(this.pushItem.title)) {
				LogUtil.debug("AppUpdateEngine", "jxlhPush title 为空导致push无法显示！！");
				flag = false;
			}
		}
		return flag;
	}

	@SuppressWarnings("deprecation")
	protected void inflateLayout(String layoutResource) {
		this.contentViews = createRemoteViews(ResourceUtils
				.getLayoutId(layoutResource));
		/** 设置pushColor */
		if (this.titleColor != null && this.titleColor.intValue() != 0) {
			// Perceived brightness of the title color, weighting green, red and blue by 0.587,
			// 0.299 and 0.114: pure blue gives 255*0.114 ≈ 29.1, below 50, so the second
			// background is used, while pure green gives about 149.7 and selects the first. A hex
			// string containing FFFFFF also selects the first.
			Double d = Double
					.valueOf(Color.green(this.titleColor.intValue())
							* 0.587
							+ Color.red(this.titleColor.intValue())
							* 0.299
							+ Color.blue(this.titleColor.intValue())
							* 0.114);
			String hexStr = colorToHex(this.titleColor.intValue());
			boolean flag = d.doubleValue() > 50.0D
					|| (hexStr != null && hexStr.contains("FFFFFF"));
			if (flag) {
				this.contentViews.setInt(
						ResourceUtils.getViewId("root"),
						"setBackgroundColor", 352321535);
			} else {
				this.contentViews.setInt(
						ResourceUtils.getViewId("root"),
						"setBackgroundColor", -855638017);
			}
		}
		if (this.titleColor != null && this.titleColor.intValue() != 0)
			this.contentViews.setTextColor(
					ResourceUtils.getViewId("title"),
					this.titleColor.intValue());
		// The size is applied only when it is positive.
		if (this.titleSize > 0)
			this.contentViews.setFloat(ResourceUtils.getViewId("title"),
					"setTextSize", this.titleSize);

		String title = this.pushItem != null ? this.pushItem.title : "";
		this.contentViews.setTextViewText(ResourceUtils.getViewId("title"),
				Html.fromHtml(title));

		ImgInfo imgInfo = null;
		if (pushItem != null) {
			imgInfo = pushItem.imgInfo;
		}
		// Type 4 items use a bundled drawable chosen by which source name the action URL contains;
		// when neither matches, iconResId keeps its earlier value, which starts at 0.
		if (pushItem.type == 4) {
			if (pushItem.actionUrl.contains(PushSourceConstants.mobileAccelName))
				iconResId = ResourceUtils.getDrawableId("icon_speedup");
			else if (pushItem.actionUrl
					.contains(PushSourceConstants.spaceCleanName)) {
				iconResId = ResourceUtils.getDrawableId("icon_clean");
			}
			contentViews.setImageViewResource(
					ResourceUtils.getViewId("big_icon"), iconResId);
		} else {
			// Other types load the big icon asynchronously; a missing, empty or type-7 image is
			// replaced by a type-2 image whose data is a fixed package name, and BigIconCallback
			// sets the bitmap once it loads.
			if ((imgInfo == null) || (imgInfo.data == null)
					|| (TextUtils.isEmpty(imgInfo.data))
					|| (imgInfo.type == 7)) {
				imgInfo = new ImgInfo();
				imgInfo.type = 2;
				imgInfo.data = "com.tencent.android.qqdownloader";
			}
			ImgInfoTask imgTask = new ImgInfoTask(imgInfo);
			imgTask.setCallback(new BigIconCallback(this));
			addLoadTask(imgTask);
		}
	}

	protected void fillContent() {
		if (contentViews == null) {
			return;
		}

		if (contentColor != null && contentColor != 0)
			contentViews.setTextColor(ResourceUtils.getViewId("content"),
					contentColor.intValue());
		if (contentSize > 0)
			contentViews.setFloat(ResourceUtils.getViewId("content"),
					"setTextSize", contentSize);

		String content = (pushItem != null) ? pushItem.content : "";

		contentViews.setTextViewText(ResourceUtils.getViewId("content"),
				Html.fromHtml(content));
	}

	protected PendingIntent createContentIntent() {
		// Tapping the body sends the item's action URL with the right-button flag false; the
		// request code is the notification id, and FLAG_CANCEL_CURRENT replaces any matching
		// earlier pending intent.
		PendingIntent pending = null;
		if (pushItem != null) {
			Intent intent = createIntent(pushItem.actionUrl, false);
			intent.putExtra("notification_push_from_right_button", false);
			pending = PendingIntent.getService(GlobalUtil.getInstance().getContext(),
					this.notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return pending;
	}

	protected PendingIntent createRightIntent() {
		// If the current button has no action URL, it is reset to the item's pushed button. The
		// request code comes from PushDispatcher.getButtonRequestCode for this notification id,
		// instead of the plain id used by the body and delete intents.
		if ((pushItem != null)
				&& ((button.actionUrl == null || TextUtils
						.isEmpty(button.actionUrl)))) {
			button = pushItem.button;
		}
		Intent intent = createIntent(button.actionUrl, true);
		intent.putExtra("notification_push_from_right_button", true);
		PendingIntent pending = PendingIntent.getService(GlobalUtil.getInstance().getContext(),
				PushDispatcher.getButtonRequestCode(this.notificationId), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pending;
	}

	public Intent createIntent(String actionUrl, boolean from) {
		// Each intent targets NotificationService with the notification id; push item fields are
		// added when an item exists, and the action only when it is non-empty.
		Intent intent = new Intent(GlobalUtil.getInstance().getContext(), NotificationService.class);
		intent.putExtra("notification_id", this.notificationId);
		if (pushItem != null) {
			intent.putExtra("notification_push_id", this.pushItem.id);
			intent.putExtra("notification_push_template", this.pushItem.pushTemplate);
			intent.putExtra("notification_push_type", this.pushItem.type);
			intent.putExtra("notification_push_TITLE", this.pushItem.title);
			intent.putExtra("notification_push_CONTENT", this.pushItem.content);
		}
		if (actionUrl != null && !TextUtils.isEmpty(actionUrl)) {
			intent.putExtra("notification_action", actionUrl);
		}
		// Only button intents (from is true) carry the auto-update app list, and only when that
		// list is non-empty.
		if (from && this.autoUpdateApps != null
				&& this.autoUpdateApps.size() > 0) {
			TMLog.d("jdoe",
					"getMinorIntent: autoUpdateAppList.size(): "
							+ this.autoUpdateApps.size());
			intent.putStringArrayListExtra(PushSourceConstants.pushUpdateAppListName,
					this.autoUpdateApps);
		}

		return intent;
	}

	protected PendingIntent createDeleteIntent() {
		PendingIntent result = null;
		if (pushItem == null)
			result = null;
		else {
			Intent intent = new Intent(GlobalUtil.getInstance().getContext(),
					NotificationService.class);
			// The DELETE action makes this intent differ from the content intent, which has the
			// same component and request code, so FLAG_CANCEL_CURRENT on one does not cancel the
			// other.
			intent.setAction("android.intent.action.DELETE");
			intent.putExtra("notification_id", this.notificationId);
			intent.putExtra("notification_push_id", this.pushItem.id);
			intent.putExtra("notification_push_type", this.pushItem.type);
			intent.putExtra("notification_push_TITLE", this.pushItem.title);
			intent.putExtra("notification_push_CONTENT", this.pushItem.content);

			result = PendingIntent.getService(GlobalUtil.getInstance().getContext(),
					this.notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public static boolean setBigContentView(Notification n,
			RemoteViews bigContentView) {
		boolean result = true;
		if ((n == null) || (bigContentView == null)) {
			result = false;
		} else {
			// Below API 16 nothing is set and the result stays true; from API 16 the
			// bigContentView and priority fields are written by reflection, priority set to
			// PRIORITY_MAX, and any reflection failure returns false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Field f = n.getClass().getDeclaredField("bigContentView");
					Field p = n.getClass().getDeclaredField("priority");
					if (f != null) {
						f.setAccessible(true);
						f.set(n, bigContentView);
					}
					if (p != null) {
						p.setAccessible(true);
						p.set(n, Integer.valueOf(Notification.PRIORITY_MAX));
					}
				} catch (Exception e) {
					result = false;
				}
			}
		}
		return result;
	}

	public static RemoteViews createRemoteViews(int resource) {
		return new RemoteViews(context.getPackageName(), resource);
	}

	protected PushItem getPushItem() {
		return pushItem;
	}

	/**
	 * Formats only the RGB channels as 0xRRGGBB in upper case, padding single-digit channels with
	 * a zero, so alpha is dropped; for example Color.rgb(10, 255, 0) gives 0x0AFF00.
	 */
	public static String colorToHex(int color) {
		StringBuilder res = new StringBuilder();
		String colorRed = Integer.toHexString(Color.red(color));
		String colorGreen = Integer.toHexString(Color.green(color));
		String colorBule = Integer.toHexString(Color.blue(color));
		if (colorRed.length() == 1)
			colorRed = "0"+colorRed;
		if (colorGreen.length() == 1)
			colorGreen = "0"+colorGreen;
		if (colorBule.length() == 1)
			colorBule = "0"+colorBule;
		colorRed = colorRed.toUpperCase();
		colorGreen = colorGreen.toUpperCase();
		colorBule = colorBule.toUpperCase();
		res.append("0x");
		res.append(colorRed);
		res.append(colorGreen);
		res.append(colorBule);
		LogUtil.debug("pushColor", "pushColor : "+res);
		return res.toString();
	}

}
