/*
 * Runs the login flows end to end under Robolectric and judges each one by the strings a
 * RefreshStateListener records, together with LoginManager's state afterwards.
 * LoginTestSupport.setUp rebuilds the login singletons before each test, so the listener added
 * here is registered on a fresh LoginManager. The helpers then tap LoginActivity's buttons and
 * answer the sign-in apps by building their activities from the intents the app started. Parts of
 * login run off the main thread, so every check waits with waitFor or idle, which keep draining
 * the main looper.
 */
package com.tencent.moka.component.login;

import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.startQQLogin;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.moka.R;
import com.tencent.moka.component.login.ui.LoginActivity;
import com.tencent.moka.wxapi.WXEntryActivity;
import com.tencent.qqlive.modules.login.LoginConfig;

import com.tencent.moka.standin.StandInTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Login and logout with QQ and WeChat through LoginActivity, the module's provider and service, the sign-in SDK
 * stand-ins and the stand-in server; token refresh and the overdue answer; the saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * Each entry is the callback kind followed by the login type and, where given, the error code,
     * e.g. "login 2 0" for a successful login of type 2; tests look for exact strings, so this
     * format must match the listener below.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp("20001"); // the stand-in data's user 10001
        LoginManager.getInstance().addListener(new LoginManager.RefreshStateListener() {
            @Override
            public void onLoginFinish(boolean isMain, int loginType, int errCode, String message) {
                events.add("login " + loginType + " " + errCode);
            }

            @Override
            public void onLogoutFinish(boolean isMain, int loginType, int errCode) {
                events.add("logout " + loginType);
            }

            @Override
            public void onLoginCancel(boolean isMain, int loginType) {
                events.add("cancel " + loginType);
            }

            @Override
            public void onRefreshFinish(boolean isMain, int loginType, int errCode) {
                events.add("refresh " + loginType + " " + errCode);
            }
        });
    }

    @Test
    public void qqLoginFromLoginActivity() throws Exception {
        LoginActivity activity = startQQLogin(true);
        // Waits for the activity to be finishing as well as for the event, so the assertions below
        // see the completed flow.
        waitFor(() -> events.contains("login 2 0") && activity.isFinishing());

        LoginManager lm = LoginManager.getInstance();
        assertTrue(lm.isLogined());
        assertEquals(2, lm.getMajorLoginType());
        assertEquals("10001", lm.getVuserId());
        assertEquals("20001", lm.getQQUin());
        // The cookie string must carry the user id as a vuserid pair; the whole cookie string is
        // the failure message.
        assertTrue(lm.getAllCookies(), lm.getAllCookies().contains("vuserid=10001;"));
        assertEquals("Logged in with QQ", LoginTestSupport.latestToastText());
    }

    @Test
    public void wxLoginWithMatchingState() throws Exception {
        LoginActivity activity = startWXLogin();
        answerWeChat(null);
        waitFor(() -> events.contains("login 1 0") && activity.isFinishing());

        LoginManager lm = LoginManager.getInstance();
        assertEquals(1, lm.getMajorLoginType());
        assertEquals("o_mei", lm.getWXOpenId());
        assertEquals("10002", lm.getVuserId());
    }

    @Test
    public void wxLoginWithOtherStateIsIgnored() throws Exception {
        LoginActivity activity = startWXLogin();
        // A state other than the one the app put in its request: this answer must be dropped, with
        // no callback, no login and no finish.
        answerWeChat("0123456789abcdef0123456789abcdef");
        // idle rather than waitFor, because the test checks that nothing happens over half a
        // second of real time.
        idle(500);

        assertTrue(events.isEmpty());
        assertFalse(LoginManager.getInstance().isLogined());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wxLoginWithoutWeChatShowsInstallDialog() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_wx).performClick();
        idle(200);

        // The package that startWXLogin installs is absent in this test, so the tap must start no
        // activity and leave a dialog showing instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(LoginManager.getInstance().isLogined());
    }

    @Test
    public void qqLoginCancelled() throws Exception {
        startQQLogin(false);
        waitFor(() -> events.contains("cancel 2"));

        assertFalse(LoginManager.getInstance().isLogined());
        assertEquals("QQ login cancelled", LoginTestSupport.latestToastText());
    }

    @Test
    public void qqLoginWithoutAppIdFails() throws Exception {
        Field userId = LoginConfig.class.getDeclaredField("userId");
        userId.setAccessible(true);
        Object configured = userId.get(null);
        userId.set(null, null); // as before the login module is set up
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            activity.findViewById(R.id.login_qq).performClick();
            // With no user id configured the failure arrives as error code -1 for login type 2.
            waitFor(() -> events.contains("login 2 -1"));
        } finally {
            // Restored in finally, so a timed-out wait does not leave the static field null for
            // later tests in the same process.
            userId.set(null, configured);
        }
        assertFalse(LoginManager.getInstance().isLogined());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        startQQLogin(true);
        waitFor(() -> events.contains("login 2 0"));

        LoginManager.getInstance().logout();
        waitFor(() -> events.contains("logout 2"));
        assertFalse(LoginManager.getInstance().isLogined());
        // After logout the user id reads as an empty string, not null.
        assertEquals("", LoginManager.getInstance().getVuserId());
    }

    @Test
    public void refreshRenewsTheSession() throws Exception {
        startQQLogin(true);
        waitFor(() -> events.contains("login 2 0"));
        String session = LoginManager.getInstance().getVsession();

        // refreshLogin2 renews the current login; success is the refresh event with code 0 plus a
        // session value that differs from the one captured above.
        LoginManager.getInstance().refreshLogin2();
        waitFor(() -> events.contains("refresh 2 0"));
        assertTrue(LoginManager.getInstance().isLogined());
        assertNotEquals(session, LoginManager.getInstance().getVsession());
    }

    @Test
    public void overdueSessionShowsDialogAndLogsOut() throws Exception {
        startWXLogin();
        answerWeChat(null);
        waitFor(() -> events.contains("login 1 0"));
        // User 10002 is the account the startWXLogin path signs in as (see
        // wxLoginWithMatchingState), so its sessions are the ones expired.
        StandInTestServer.ensureStarted().getBackend().expireSessions(10002);
        Robolectric.buildActivity(LoginActivity.class).setup(); // the screen the overdue dialog shows on

        // The overdue check must log out the type 1 account and leave a dialog showing, which the
        // last two assertions read.
        LoginManager.getInstance().checkOfflineTokenOverdue2();
        waitFor(() -> events.contains("logout 1"));
        assertFalse(LoginManager.getInstance().isWXLogined());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountIsSavedAndReloaded() throws Exception {
        startQQLogin(true);
        waitFor(() -> events.contains("login 2 0"));
        String session = LoginManager.getInstance().getVsession();

        LoginTestSupport.setUp("20001"); // as after a restart: the singletons are built again from what was saved
        assertTrue(LoginManager.getInstance().isLogined());
        assertEquals("10001", LoginManager.getInstance().getVuserId());
        // The same session after the rebuild shows it came from what was saved and was not fetched
        // anew.
        assertEquals(session, LoginManager.getInstance().getVsession());
    }

    private static LoginActivity startWXLogin() {
        LoginTestSupport.install("com.tencent.mm");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_wx).performClick();
        return activity;
    }

    /** Plays WeChat: answers the app's sign-in request at WXEntryActivity, with the state sent or another one. */
    private static void answerWeChat(String otherState) {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // With a state given, the intent's extras are decoded into a SendAuth.Resp, only the state
        // is replaced, and the bundle is encoded back, so every other field the intent carried is
        // kept.
        if (otherState != null) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(answer.getExtras());
            resp.state = otherState;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            answer.replaceExtras(extras);
        }
        // Building WXEntryActivity from the intent plays the sign-in app's reply; with null the
        // intent goes in unchanged, its state included.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }
}
