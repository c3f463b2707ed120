/*
 * Checks the two ways an outside request reaches the app's screens. A VIEW intent for the link
 * resolves to MokaOpenActivity, which starts HomeActivity with the link as its actionUrl extra and
 * then finishes. A WeChat show-message request packed into intent extras makes WXEntryActivity
 * start a VIEW intent for the link, limited to the app's package. Both tests read the started
 * intent from Robolectric's shadow instead of launching it.
 */
package com.tencent.moka.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the app from a link (MokaOpenActivity) and from a WeChat message (WXEntryActivity.onReq).
 */
@RunWith(RobolectricTestRunner.class)
public class MokaOpenActivityTest {
    private static final String LINK = "txeditor://video.example/FeedDetail?feedId=f001";

    @Test
    public void linkOpensHomeWithItsActionUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package means the resolve check below can only match an
        // activity the app's own manifest declares for this link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).setPackage(app.getPackageName());
        assertEquals(MokaOpenActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        MokaOpenActivity activity = Robolectric.buildActivity(MokaOpenActivity.class, view).setup().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(LINK, home.getStringExtra("actionUrl"));
        // The activity has handed off to HomeActivity and is finishing, so it stays off the back
        // stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatMessageOpensItsLinkInTheApp() {
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = LINK;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle extras = new Bundle();
        // toBundle writes the request into extras in the form WeChat delivers them, which
        // WXEntryActivity reads on create.
        req.toBundle(extras);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtras(extras)).setup().get();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), open.getPackage());
        // A prefix check, because the opened data string carries more than the link itself; each
        // assertion prints the actual string when it fails.
        assertTrue(open.getDataString(), open.getDataString().startsWith(LINK));
        assertTrue(open.getDataString(), open.getDataString().contains("self_weixin"));
    }
}
