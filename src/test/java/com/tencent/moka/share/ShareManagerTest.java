/*
 * Runs ShareManager.startShare from a real app screen and plays the other side of each channel.
 * For WeChat it takes the started intent, rewrites the response code and delivers it to
 * WXEntryActivity. For QQ it opens QQShareEntryActivity and answers through LoginTestSupport. A
 * listener added in setUp records each outcome as a string, and the tests poll until the expected
 * one appears. Other tests check the QQ version check, the copy channel's clipboard write, and a
 * share that first loads its item from the server.
 */
package com.tencent.moka.share;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.moka.R;
import com.tencent.moka.activity.SettingActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.share.ui.QQShareEntryActivity;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.wxapi.WXEntryActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing to each channel through the WeChat and QQ stand-ins; the result reaches ShareManager's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * Each entry is the outcome word and the share type, plus the error code for failures, so
     * tests can wait for an exact string.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The data of the last successful share, read by the server-load test.
     */
    private ShareData shared;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp("20001");
        LoginTestSupport.install("com.tencent.mm");
        LoginTestSupport.install("com.tencent.mobileqq");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get(); // any screen of the app
        // The listener is added on the ShareManager singleton in each setUp.
        ShareManager.getInstance().addListener(new ShareManager.ShareCallback() {
            @Override
            public void onShareSuccess(int shareType, ShareData data) {
                results.add("success " + shareType);
                shared = data;
            }

            @Override
            public void onShareFailed(int errCode, int shareType, ShareData data) {
                results.add("failed " + shareType + " " + errCode);
            }

            @Override
            public void onShareCanceled(int shareType, ShareData data) {
                results.add("cancel " + shareType);
            }
        });
    }

    @Test
    public void weixinFriendShareSucceeds() throws Exception {
        // The scene passed to data() is -1 here; the server-load test passes the share type
        // instead.
        ShareManager.getInstance().startShare(activity, 101, data(-1));
        answerWeChat(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> results.contains("success 101"));
    }

    @Test
    public void weixinMomentsShareCancelled() throws Exception {
        ShareManager.getInstance().startShare(activity, 102, data(-1));
        answerWeChat(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitFor(() -> results.contains("cancel 102"));
    }

    @Test
    public void qqShareSucceeds() throws Exception {
        ShareManager.getInstance().startShare(activity, 103, data(-1));
        answerQQ(true);
        waitFor(() -> results.contains("success 103"));
    }

    @Test
    public void qzoneShareCancelled() throws Exception {
        ShareManager.getInstance().startShare(activity, 104, data(-1));
        answerQQ(false);
        waitFor(() -> results.contains("cancel 104"));
    }

    @Test
    public void qqWithATwoDigitMajorVersionCanShare() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A major version of two digits, which the availability check must accept.
        qq.versionName = "10.1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        assertTrue(QQShareManager.getInstance().isQQShareAvailable());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() {
        ShareManager.getInstance().startShare(activity, 201, data(-1));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the item's own shareUrl, with no server round trip.
        assertEquals("http://app.example/f001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void friendChannelLoadsTheItemFromTheServerFirst() throws Exception {
        ShareManager.getInstance().startShare(activity, 101, data(101));
        // peek does not consume the intent, so answerWeChat can still take it once the server load
        // has let the share start it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        answerWeChat(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> results.contains("success 101"));
        // The original URL does not end in /share/f001, so this suffix shows the data that was
        // sent came from the server load.
        assertTrue(shared.getShareUrl(), shared.getShareUrl().endsWith("/share/f001"));
    }

    private static ShareData data(int scene) {
        ShareItem item = new ShareItem();
        item.shareUrl = "http://app.example/f001";
        item.shareTitle = "Sunrise lap";
        ShareData data = new ShareData(item);
        // Sets the result's scene and a key formatted with the feed id f001.
        data.setResult(scene, AppUtils.getFormattedString(R.string.share_scene_data_key, "f001")); // as a feed sends it
        return data;
    }

    /** Plays WeChat: answers the app's message at WXEntryActivity with the given code. */
    private static void answerWeChat(int errCode) {
        // getNextStartedActivity consumes the intent, so each answer works on the request its own
        // share just started.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response starts from the extras the request carried, so fields already there are
        // kept and only the code is changed.
        resp.fromBundle(answer.getExtras());
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // replaceExtras drops the request's extras, leaving only the response for WXEntryActivity
        // to read.
        answer.replaceExtras(extras);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /** Opens QQShareEntryActivity as ShareManager asked, then plays the QQ app: send, or back. */
    private void answerQQ(boolean send) throws Exception {
        // ShareManager starts the entry screen from activity, so that activity's shadow holds the
        // intent.
        Intent entryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQShareEntryActivity.class.getName(), entryIntent.getComponent().getClassName());
        QQShareEntryActivity entry = Robolectric.buildActivity(QQShareEntryActivity.class, entryIntent).setup().get();
        // The entry screen starts the QQ app for a result only after a delay, so the test polls
        // for that start before answering.
        waitFor(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        LoginTestSupport.answerQQApp(entry, send);
    }
}
