/*
 * Shows and removes one ongoing download-progress notification built from a custom layout. init
 * gets the notification service and creates the remote views. showProgressNotification creates the
 * notification once, then fills in the icon, title, percentage text and progress bar, and posts it
 * under id 1100. cancelNotification removes that same id. Errors are swallowed, so a call made
 * before init, or with a null context, shows nothing instead of crashing.
 */
package com.tencent.moka.update2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;

public class NotificationHelper {
    private Notification notification;
    private RemoteViews remoteViews = null;
    private NotificationManager notificationManager = null;

    /**
     * Must run before showProgressNotification, because both the manager and the views it uses are
     * only set here.
     */
    public void init(Context context) {
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notification_style_download_app);
        }
    }

    public void showProgressNotification(int picId, int resId, int progress) {
        try {
            String title = AppUtils.getStringSafe(resId);
            // The notification is created only on the first call and reused afterwards, so each
            // later call updates the same object; its timestamp stays at creation time.
            if (notification == null) {
                createNotification(picId, title);
            }
            notification.contentIntent = null;
            // Assigning replaces any earlier flags, keeping the notification ongoing while
            // progress is shown.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            remoteViews.setImageViewResource(R.id.download_notification_icon, picId);
            remoteViews.setTextViewText(R.id.download_notification_title, title);
            remoteViews.setTextViewText(R.id.download_notification_progress,
                    String.valueOf(progress) + "%");
            remoteViews.setInt(R.id.download_notification_progressbar, "setVisibility", View.VISIBLE);
            // The bar's maximum is 100, so progress is expected as a percentage from 0 to 100; the
            // bar is determinate.
            remoteViews.setProgressBar(R.id.download_notification_progressbar, 100, progress,
                    false);
            notification.contentView = remoteViews;
            // The fixed id makes each post replace the previous one and lets cancelNotification
            // remove it.
            notificationManager.notify(1100, notification);
        } catch (Throwable e) {

        }
    }

    private void createNotification(int picId, String title) {
        long currentTime = System.currentTimeMillis();
        notification = new Notification(picId, title, currentTime);
    }

    void cancelNotification() {
        try {
            notificationManager.cancel(1100);
        } catch (Exception e) {
        }
    }
}
