/*
 * Drives the update manager directly, with no real download. A progress callback of 30 out of 100
 * must post notification id 1100, whose custom content view shows "30%" and a progress bar at 30.
 * The later state change to 8 must then remove that notification.
 */
package com.tencent.moka.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.moka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update download's progress shows in the notification (layout notification_style_download_app)
 * and the notification goes when the download is done.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProgressNotificationTest {

    @Test
    public void progressShowsInTheNotificationUntilDone() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        UpdateManager.getInstance().onDownloadProgressPercent(30, 100);

        Notification notification = shadowOf(manager).getNotification(1100);
        assertNotNull(notification);
        // RemoteViews.apply inflates the notification's layout so its text and progress bar can be
        // read like ordinary views; the new FrameLayout only serves as the parent for inflation.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("30%", ((TextView) shown.findViewById(R.id.download_notification_progress)).getText().toString());
        assertEquals(30, ((ProgressBar) shown.findViewById(R.id.download_notification_progressbar)).getProgress());

        UpdateManager.getInstance().onDownloadStateChanged(8);
        assertNull(shadowOf(manager).getNotification(1100));
    }
}
