package com.tencent.moka.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.tencent.moka.R;
import com.tencent.moka.activity.AboutActivity;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;
import com.tencent.qqlive.services.download.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Accepting the update dialog downloads the APK from the stand-in server, checks it and hands it
 * to the installer; a failed download installs nothing, and a damaged earlier download is fetched
 * again. When the app store offers the update, it goes through the store's self-update SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    private static StandInServer server;
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        server = StandInTestServer.ensureStarted();
        // Fresco loads no native code here (Robolectric gives the app no native library dir).
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        UpdateTestState.reset();
    }

    @After
    public void tearDown() {
        host.close();
        server.getBackend().setUpdate(2000, "1.3.0", "Faster feeds and new stickers", "/apk/moka-1.3.0.apk");
        server.getBackend().setStoreOffersUpdate(false);
    }

    /** Checks from About, accepts the dialog, and waits for the installer or the end of the update. */
    private Intent acceptUpdate() throws Exception {
        showUpdateDialog().performClick();
        // the download runs on the service's threads; the installer is another app, so the
        // started intent is read here rather than through the host
        int afterEnd = 0;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(host.app()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
            // the end state may be set a moment before the installer is started
            if (UpdateManager.getInstance().isUpdated() && ++afterEnd > 10) {
                return null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the update neither installed nor ended");
    }

    /** Checks from About and returns the update dialog's accept button. */
    private View showUpdateDialog() {
        if (host.activities().isEmpty()) {
            host.startActivity(new Intent(host.app(), AboutActivity.class));
        }
        Dialog before = ShadowDialog.getLatestDialog();
        host.top().findViewById(R.id.about_fragment_version).performClick();
        host.advanceUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        return UpdateTestState.viewWithText(dialog, host.app().getString(R.string.positive_btn_update_dialog));
    }

    private static long servedLength(String path) throws Exception {
        try (InputStream in = new URL("http://" + server.getAddress() + path).openStream()) {
            long n = 0;
            while (in.read() != -1) {
                n++;
            }
            return n;
        }
    }

    @Test
    public void acceptedUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        Intent install = acceptUpdate();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(servedLength("/apk/moka-1.3.0.apk"), apk.length());
        assertTrue(UpdateManager.getInstance().isUpdated());
    }

    /**
     * Through the store: the store app's package is fetched, its package checked and handed to the
     * installer while the app's update shows as downloading; once the store app is installed the
     * update is the store's and the app's update ends.
     */
    @Test
    public void updateThroughTheStoreInstallsTheStoreApp() throws Exception {
        server.getBackend().setStoreOffersUpdate(true);
        Intent install = acceptUpdate();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tencent.android.qqdownloader",
                host.app().getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
        assertTrue(UpdateManager.getInstance().isDownloading());

        host.installApp("com.tencent.android.qqdownloader", "1.0");
        host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.android.qqdownloader")));
        assertTrue(host.advanceUntil(() -> UpdateManager.getInstance().isUpdated()));
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        server.getBackend().setUpdate(2000, "1.3.0", "Faster feeds and new stickers", "/apk/missing.apk");
        assertNull(acceptUpdate());
        assertNull(shadowOf(host.app()).getNextStartedActivity());
    }

    /**
     * A download that ends before the accept click returns (here at once, as the update's response
     * is gone) still ends the update: "downloading" is not set over the end.
     */
    @Test
    public void downloadThatEndsAtOnceEndsTheUpdate() throws Exception {
        View accept = showUpdateDialog();
        DownloadManager.setUpdateResponse(null);
        accept.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UpdateManager.getInstance().isUpdated());
    }

    @Test
    public void damagedEarlierDownloadIsFetchedAgain() throws Exception {
        File apk = new File(acceptUpdate().getData().getPath());
        long full = apk.length();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(full / 2);
        }
        UpdateTestState.resetUpdateState();

        Intent install = acceptUpdate();
        assertNotNull(install);
        assertEquals(full, new File(install.getData().getPath()).length());
    }
}
