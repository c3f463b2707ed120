/*
 * Each test drives the app through an AppHost that launches the launcher activity and moves a
 * controlled clock forward; the host is closed after each test. One test checks that the Welcome
 * splash runs its logo animation and hands over to Home between 1500 and 1600 ms, landing on tab
 * 0. Another checks that an actionUrl extra on a new Home intent picks the tab and the channel.
 * The last checks the Back-to-exit rule and its two-second window.
 */
package com.tencent.moka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launcher, Welcome, Home with its tabs, a tab picked by actionUrl, Back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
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
    public void launcherShowsWelcomeThenHomeWithItsTabs() {
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ImageView logo = welcome.findViewById(R.id.welcome_logo_view);
        assertTrue(((AnimationDrawable) logo.getDrawable()).isRunning());

        // At 1500 ms Welcome is still running; 100 ms more closes it, so the switch to Home falls
        // within (1500, 1600] ms.
        host.advance(1500);
        assertFalse(welcome.isFinishing());
        host.advance(100);

        assertFalse(host.activities().contains(welcome));
        HomeActivity home = HomeActivity.getInstance();
        assertNotNull(home);
        assertTrue(host.activities().contains(home));
        assertEquals(0, home.getCurrentTab());
        View tabs = home.findViewById(R.id.bottom_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(getString(R.string.recommend), ((TextView) tabs.findViewById(R.id.tab_item_rec).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void actionUrlPicksTheTab() {
        host.launch();
        host.advance(1600);
        host.startActivity(new Intent(host.app(), HomeActivity.class)
                .putExtra("actionUrl", "txeditor://video.example/HomeTab?tabName=HomeMyProfile"));
        // tabName=HomeMyProfile selects tab 1, while Explore below selects tab 0 with channel
        // index 2 inside it.
        assertEquals(1, HomeActivity.getInstance().getCurrentTab());

        host.startActivity(new Intent(host.app(), HomeActivity.class)
                .putExtra("actionUrl", "txeditor://video.example/HomeTab?tabName=Explore"));
        assertEquals(0, HomeActivity.getInstance().getCurrentTab());
        assertEquals(2, HomeActivity.getInstance().getChannelIndex());
    }

    @Test
    public void oneBackWarnsAndTwoWithinTwoSecondsExit() {
        host.launch();
        host.advance(1600);
        HomeActivity home = HomeActivity.getInstance();
        host.advance(2100);

        // Timeline: the first Back at time t shows the exit tip. The second Back comes at t+2500,
        // outside the two seconds, so it counts as a first press again and Home stays. The third
        // comes 1000 ms after that, within the window, so Home finishes.
        pressBack(home);
        assertEquals(getString(R.string.app_exit_tips), host.lastToastText());
        assertFalse(home.isFinishing());

        host.advance(2500);
        pressBack(home);
        assertFalse(home.isFinishing());

        host.advance(1000);
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    private void pressBack(Activity activity) {
        // A full key press is sent, down then up, as a real device would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String getString(int id) {
        return host.app().getString(id);
    }
}
