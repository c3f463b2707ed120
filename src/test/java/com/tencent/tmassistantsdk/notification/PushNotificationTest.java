package com.tencent.tmassistantsdk.notification;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.moka.standin.StandInTestServer;
import com.tencent.tmassistantsdk.notification.protocol.jce.ImgInfo;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app-store push SDK, started through its NotificationService, fetches its config and a push
 * from the stand-in server and shows the push as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startServer() {
        // Only started here; the tests never call the server directly.
        StandInTestServer.ensureStarted();
    }

    @Test
    public void pushAnswerShowsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // pushes are only asked for while the app store app is installed
        install(app, "com.tencent.android.qqdownloader", new ColorDrawable(Color.BLUE));

        // create() followed by startCommand(0, 1) runs onStartCommand with no flags and start id
        // 1, as for a first start.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

        // the config, then the push and its icon come from the server on the SDK's threads
        List<Notification> shown = waitForNotifications(app);
        assertFalse(shown.isEmpty());
        // contentView is a RemoteViews; applying it inflates a real View tree under a throwaway
        // parent so the test can look up views by id.
        View view = shown.get(0).contentView.apply(app, new FrameLayout(app));
        // The id is resolved by name at runtime; if the layout lacks "title", getIdentifier gives
        // 0, nothing is found and assertNotNull fails.
        TextView title = view.findViewById(app.getResources().getIdentifier("title", "id", app.getPackageName()));
        assertNotNull(title);
        assertFalse(title.getText().toString().isEmpty());
    }

    @Test
    public void pushWhoseIconIsLoadingOutlivesACollection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CountDownLatch drawing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This icon's draw signals drawing and then blocks until release, holding the push's icon
        // load in the middle of a draw while the test forces a collection.
        install(app, "com.example.pushicon", new ColorDrawable(Color.BLUE) {
            @Override
            public void draw(Canvas canvas) {
                drawing.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                super.draw(canvas);
            }
        });
        Robolectric.buildService(NotificationService.class).create();
        PushItem item = new PushItem();
        item.title = "Found";
        item.content = "A push with the icon of an app";
        item.actionUrl = "tmast://found";
        item.imgInfo = new ImgInfo();
        item.imgInfo.type = 2;
        // The image data names the package installed above, whose icon's draw the test waits on
        // next.
        item.imgInfo.data = "com.example.pushicon";

        PushDispatcher.getInstance().dispatch(PushDispatcher.MSG_SHOW_PUSH, item);
        // Waits up to 30 seconds for the icon's draw to begin.
        assertTrue(drawing.await(30, TimeUnit.SECONDS));
        // the image cache holds the load's listeners weakly
        WeakReference<Object> probe = new WeakReference<>(new Object());
        // Calls System.gc until a fresh, unreachable object is cleared, which shows that a
        // collection ran while the load was still blocked.
        while (probe.get() != null) {
            System.gc();
        }
        // Lets the blocked draw finish; the notification must still appear, so the load's result
        // was not lost in the collection.
        release.countDown();

        assertFalse(waitForNotifications(app).isEmpty());
    }

    @Test
    public void pushTextsKeepTheirLayoutSizeWithoutAStyle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NotificationService.class).create();
        PushItem item = new PushItem();
        item.type = 4;
        item.title = "Too much rubbish";
        item.content = "Time to clean up the phone";
        item.actionUrl = "tmast://spaceclean";

        PushDispatcher.getInstance().dispatch(PushDispatcher.MSG_SHOW_PUSH, item);
        View view = waitForNotifications(app).get(0).contentView.apply(app, new FrameLayout(app));
        // Each text view must keep a positive text size after the RemoteViews is applied.
        for (String id : new String[] {"title", "content"}) {
            TextView text = view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            assertTrue(text.getTextSize() > 0);
        }
    }

    private static void install(Context app, String packageName, Drawable icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package is both installed and given an icon, because the push code can look up
        // either one.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
    }

    private static List<Notification> waitForNotifications(Context app) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitFor keeps polling until something is posted; the list is then read again so the
        // return value includes everything posted by that time.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications();
    }
}
