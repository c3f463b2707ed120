package com.tencent.moka.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.soloader.SoLoader;
import com.tencent.moka.R;
import com.tencent.moka.activity.AboutActivity;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * About's version item asks the stand-in server for an update: a newer version shows the update
 * dialog with its description, none shows only the "no update" toast.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
        // Fresco loads no native code here (Robolectric gives the app no native library dir).
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        UpdateTestState.reset();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        StandInTestServer.ensureStarted().getBackend().setUpdate(2000, "1.3.0", "Faster feeds and new stickers", "/apk/moka-1.3.0.apk");
    }

    private Dialog checkFromAbout() {
        host.startActivity(new Intent(host.app(), AboutActivity.class));
        host.top().findViewById(R.id.about_fragment_version).performClick();
        host.advanceUntil(() -> ShadowDialog.getLatestDialog() != null || !host.toasts().isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        Dialog dialog = checkFromAbout();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(UpdateTestState.textOf(dialog).contains("Faster feeds and new stickers"));
    }

    /** A touch outside the update dialog closes it, and the update ends as after "Later". */
    @Test
    public void touchOutsideClosesTheUpdateDialog() {
        Dialog dialog = checkFromAbout();
        long now = SystemClock.uptimeMillis();
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        dialog.dispatchTouchEvent(outside);
        outside.recycle();
        host.settle();
        assertFalse(dialog.isShowing());
        assertTrue(UpdateManager.getInstance().isUpdated());
    }

    /** About stays the manager's listener after it is left: a later check finding no newer version still ends. */
    @Test
    public void noNewerVersionAfterAboutWasLeftEndsTheCheck() {
        StandInTestServer.ensureStarted().getBackend().setUpdate(1, "1.0.0", "old", "/apk/old.apk");
        host.startActivity(new Intent(host.app(), AboutActivity.class));
        host.top().onBackPressed();
        host.settle();
        UpdateManager.getInstance().startCheck();
        assertTrue(host.advanceUntil(() -> UpdateManager.getInstance().isUpdated()));
    }

    @Test
    public void noNewerVersionShowsNoDialog() {
        StandInTestServer.ensureStarted().getBackend().setUpdate(1, "1.0.0", "old", "/apk/old.apk");
        Dialog dialog = checkFromAbout();
        assertNull(dialog);
        assertEquals(host.app().getString(R.string.no_upgrade), host.lastToastText());
    }
}
