/*
 * A single test walks the login gate on an AppHost with QQ version 8.0 installed. A logged-out
 * launch lands on LoginActivity with no permission request pending. After the QQ login, Home asks
 * for READ_PHONE_STATE through PermissionRequestActivity, and granting it brings Home to the top.
 * From the Me tab the test opens Settings and confirms a logout. It then checks that Settings is
 * finishing, that LoginManager reports logged out and that LoginActivity is on top again.
 */
package com.tencent.moka.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.util.Pair;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.ui.LoginActivity;
import com.tencent.moka.helper.permission.PermissionRequestActivity;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Home sends a logged-out user to LoginActivity; once logged in, Home asks for the phone state
 * permission (through PermissionRequestActivity) when its main thread is idle; a confirmed logout
 * in Settings closes Settings and Home sends the user to LoginActivity again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLoginGateTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void loggedOutGoesToLoginThenHomeAsksForThePhoneStateAndLogoutGoesBack() {
        host.installApp("com.tencent.mobileqq", "8.0");
        host.launch();
        host.advance(1600);
        assertTrue(host.top() instanceof LoginActivity);
        // Nothing has been asked yet, because Home asks only once someone is logged in.
        assertNull(host.pendingPermission());

        host.top().findViewById(R.id.login_qq).performClick();
        host.advance(1000);
        ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Home asks when its main thread is idle, not at a fixed time, so the clock is moved until
        // a request appears.
        host.advanceUntil(() -> host.pendingPermission() != null);
        Pair<Activity, ShadowActivity.PermissionsRequest> asked = host.pendingPermission();
        assertNotNull(asked);
        assertTrue(asked.first instanceof PermissionRequestActivity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.second.requestedPermissions);
        host.answerPermission(true);
        host.advance(500);
        assertTrue(host.top() instanceof HomeActivity);

        host.top().findViewById(R.id.tab_me).performClick();
        host.advance(500);
        host.top().findViewById(R.id.image_right).performClick();
        host.advance(500);
        Activity settings = host.top();
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.setting_fragment_logout).performClick();
        host.settle();
        // button1 of the first open dialog confirms the logout.
        host.dialogs().get(0).findViewById(R.id.button1).performClick();
        // The test waits for LoginActivity to reach the top before checking the state it depends
        // on.
        host.advanceUntil(() -> host.top() instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(LoginManager.getInstance().isLogined());
        assertTrue(host.top() instanceof LoginActivity);
    }
}
