/*
 * Creates Android Notification objects from a custom RemoteViews layout, pending intents and
 * flags. createNotification uses the support library builder and sets only the values that are
 * present; if building throws, it falls back to createLegacyNotification, which fills the
 * Notification fields directly.
 */
package com.tencent.tmassistantsdk.notification.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tencent.tmassistantsdk.notification.util.ResourceUtils;
import com.tencent.tmassistantsdk.notification.util.SdkVersion;

import java.lang.reflect.Method;

public class NotificationFactory {

	// 通知栏图标
	public static final int logoResId = ResourceUtils
			.getDrawableId("logo32");

	public static Notification createNotification(Context content, int icon,
			RemoteViews remoteViews, CharSequence ticker, long when,
			PendingIntent contentIntent, PendingIntent deleteIntent,
			boolean autoCancel, boolean ongoing) {
		Notification n = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(content)
				.setContentInfo("").setAutoCancel(autoCancel)
				.setOngoing(ongoing).setWhen(when);

		if (remoteViews != null) {
			builder.setContent(remoteViews);
		}

		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}

		if (deleteIntent != null) {
			builder.setDeleteIntent(deleteIntent);
		}

		if (icon != 0) {
			builder.setSmallIcon(icon);
		}

		if (ticker != null) {
			builder.setTicker(ticker);
		}

		try {
			n = builder.build();
			// On SDK versions up to GINGERBREAD_MR1 (API 10) the custom views are also assigned to
			// contentView directly after building.
			if ((n != null) && (SdkVersion.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1)) {
				n.contentView = remoteViews;
			}
		} catch (Throwable e) {
			// The fallback is given no title or text, only the custom views and the same intents
			// and flags.
			n = createLegacyNotification(content, icon, null, null, remoteViews,
					ticker, when, contentIntent, deleteIntent, autoCancel,
					ongoing);
		}
		return n;
	}

	@SuppressWarnings("deprecation")
	public static Notification createLegacyNotification(Context content,
			int icon, CharSequence title, CharSequence text,
			RemoteViews remoteViews, CharSequence ticker, long when,
			PendingIntent contentIntent, PendingIntent deleteIntent,
			boolean autoCancel, boolean ongoing) {
		// Fields are set on a bare Notification; a null ticker, delete intent or views leaves that
		// field at its default.
		Notification n = new Notification();
		n.icon = icon;
		n.when = when;
		if (ticker != null) {
			n.tickerText = ticker;
		}
		try {
			// setLatestEventInfo is looked up by reflection; if the lookup or the call fails for
			// any reason, the content intent is written to the field directly instead.
			Method m = Notification.class.getDeclaredMethod(
					"setLatestEventInfo", new Class[] { Context.class,
							CharSequence.class, CharSequence.class,
							PendingIntent.class });
			m.invoke(n, new Object[] { content, title, text, contentIntent });
		} catch (Throwable t) {
			t.getStackTrace();
			n.contentIntent = contentIntent;
		}
		if (deleteIntent != null) {
			n.deleteIntent = deleteIntent;
		}
		if (remoteViews != null) {
			n.contentView = remoteViews;
		}
		if (autoCancel) {
			// 16 is FLAG_AUTO_CANCEL and 2 is FLAG_ONGOING_EVENT.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		if (ongoing) {
			n.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		return n;
	}
}
