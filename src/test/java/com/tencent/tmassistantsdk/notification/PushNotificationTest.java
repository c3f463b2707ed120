package com.tencent.tmassistantsdk.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The app-store push SDK, started through its NotificationService, fetches its config and a push
 * from the stand-in server and shows the push as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void pushAnswerShowsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // pushes are only asked for while the app store app is installed
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).setApplicationIcon(store.packageName, new ColorDrawable(Color.BLUE));

        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // the config, then the push and its icon come from the server on the SDK's threads
        long deadline = System.currentTimeMillis() + 60000;
        while (shown.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = shadowOf(manager).getAllNotifications();
        }
        assertFalse(shown.isEmpty());
        View view = shown.get(0).contentView.apply(app, new FrameLayout(app));
        TextView title = view.findViewById(app.getResources().getIdentifier("title", "id", app.getPackageName()));
        assertNotNull(title);
        assertFalse(title.getText().toString().isEmpty());
    }
}
