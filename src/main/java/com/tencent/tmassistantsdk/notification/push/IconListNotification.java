/*
 * Builds a push notification from the notification_card1 layout that shows up to five app icons
 * from the item's icon list, plus a right-hand button. Each icon with non-empty data becomes an
 * image load task whose callback fills one icon slot; the tasks run when the base starts its
 * loader after a successful build. The right button step also gathers the icon data strings into
 * autoUpdateApps, which createIntent attaches to the button's intent.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.taskmanager.ImgInfoTask;
import com.tencent.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.tmassistantsdk.notification.protocol.jce.ImgInfo;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconListNotification extends PushNotificationTemplate {
	/**
	 * View ids of the five icon slots in display order; bindIcons fills them by index, so list
	 * entry i goes to slot i.
	 */
	protected static final int[] iconIds = {
			ResourceUtils.getViewId("icon1"),
			ResourceUtils.getViewId("icon2"),
			ResourceUtils.getViewId("icon3"),
			ResourceUtils.getViewId("icon4"),
			ResourceUtils.getViewId("icon5")
			};

	protected List iconUrls = null;

	public IconListNotification(int notificationId, PushItem pushItem) {
		super(notificationId, pushItem);
		if (pushItem != null) {
			iconUrls = pushItem.iconUrlList;
		}
	}

	@Override
	protected boolean isContentValid() {
		boolean result = false;
		if (super.isContentValid()) {
			// The icon list must be non-null and non-empty; otherwise validation fails and start
			// reports code 5.
			if ((this.iconUrls != null) && (this.iconUrls.size() > 0)) {
				result = true;
			} else {
				LogUtil.debug("PushNotificationType1", "jxlhPush 应用iconList 为空导致push无法显示！！");
				result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean buildContentView() {
		inflateLayout("notification_card1");
		if (this.contentViews == null) {
			return false;
		}

		bindIcons(this.contentViews, this.iconUrls, iconIds);
		return true;
	}

	@Override
	protected boolean buildRightButton() {
		boolean result = false;

		// Must run before createRightIntent below, because createIntent reads autoUpdateApps when
		// it builds the button intent.
		collectIconUrls();

		this.rightViews = createRemoteViews(ResourceUtils
				.getLayoutId("notification_right"));

		int viewIdButton = ResourceUtils.getViewId("rightButton");
		if ((this.button == null)
				|| (this.button.content == null)
				|| (TextUtils.isEmpty(this.button.content))
				|| (this.button.actionUrl == null)
				|| (TextUtils.isEmpty(this.button.actionUrl))) {
			Button btn = new Button();
			btn.content = "立即更新";
			btn.actionUrl = this.pushItem.actionUrl;
			this.button = btn;
		}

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

	protected void bindIcons(RemoteViews remoteViews, List iconUrls, int[] viewIds) {
		// Stops at the shorter of the slot array and the list: with seven URLs only five slots are
		// filled, with three URLs slots 4 and 5 keep their layout state. Null or empty entries are
		// skipped but still use up their slot index.
		for (int i = 0; (i < viewIds.length) && (i < iconUrls.size()); i++) {
			ImgInfo iconUrl = (ImgInfo)iconUrls.get(i);
			if ((iconUrl != null) && (!TextUtils.isEmpty(iconUrl.data))) {
				ImgInfoTask imgTask = new ImgInfoTask(iconUrl);
				imgTask.setCallback(new IconLoadCallback(this, remoteViews,
						viewIds, i));
				addLoadTask(imgTask);
			}
		}
	}

	public void collectIconUrls() {
		if ((pushItem == null) || (iconUrls == null)
				|| (iconUrls.size() < 1)) {
			return;
		}

		// The list is rebuilt on each call; entries that are null or have empty data are left out,
		// so it can be shorter than iconUrls or empty.
		autoUpdateApps = new ArrayList();
		for(Iterator it = iconUrls.iterator(); it.hasNext();) {
			ImgInfo iconUrl = (ImgInfo)it.next();
			if ((iconUrl == null) || (TextUtils.isEmpty(iconUrl.data)))
				continue;
			autoUpdateApps.add(iconUrl.data);
		}
	}
}
