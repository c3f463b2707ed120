/*
 * Builds the debug screen through the AppHost field, clicks the environment label found in the top
 * window, and picks the third laid-out row of the dialog's list. It then checks four results of
 * that pick: the server type ServerSwitchManager reports, the int stored in the default
 * preferences, the label's first child text, and whether the dialog is still showing.
 * StandInTestServer is started once for the class before any test runs, and the host is closed
 * after each test.
 */
package com.tencent.moka.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.activity.DebugActivity;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.view.EvnSwitchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Debug's server switch: picking an environment switches the server, keeps the choice and shows it. */
@RunWith(RobolectricTestRunner.class)
public class DebugServerSwitchTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // JUnit builds a new instance for every test method, so each test gets its own AppHost and
        // closes it here.
        host.close();
    }

    @Test
    public void pickedEnvironmentIsUsedKeptAndShown() {
        host.startActivity(new Intent(host.app(), DebugActivity.class));
        // find returns null when no EvnSwitchView is in the tree, so a missing label fails with a
        // NullPointerException on the click.
        EvnSwitchView label = find(host.top().getWindow().getDecorView());
        label.performClick();
        // Settling after the click lets the dialog it opens exist before
        // ShadowDialog.getLatestDialog reads it.
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list);
        // getChildAt counts laid-out rows, not adapter positions; index 2 is the row the asserts
        // tie to SERVER_TYPE_PRO_DEBUG and the stored value 2.
        list.getChildAt(2).performClick();
        host.settle();

        assertEquals(ServerSwitchManager.SERVER_TYPE_PRO_DEBUG, ServerSwitchManager.getInstance().getServerType());
        // The read defaults to 0 when the key is absent, so reading 2 shows the pick was written.
        assertEquals(2, AppUtils.getDefaultPrefs().getInt("SharedPreferences_ServerSwitchManager", 0));
        assertTrue(((TextView) label.getChildAt(0)).getText().toString().contains("测试环境"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth-first in child order and returns the first EvnSwitchView it meets, or null
     * when the subtree has none.
     */
    private static EvnSwitchView find(View view) {
        if (view instanceof EvnSwitchView) {
            return (EvnSwitchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EvnSwitchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
