package com.tencent.moka.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
 * The startup check: the last init stage connects the download service, whose connection starts
 * the update check; a newer version on the stand-in server shows the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupUpdateCheckTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        UpdateTestState.reset();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launchShowsTheUpdateDialogWhenANewerVersionIsThere() {
        host.launch();
        // stage 6 starts 15 s after the first resume; its check then asks the server
        host.advance(15000);
        host.advanceUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(UpdateTestState.textOf(dialog).contains("Faster feeds and new stickers"));
    }
}
