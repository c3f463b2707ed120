/*
 * Saving a feed's video to the album is tested in three ways: copying a file already at the video
 * cache path, downloading through the feed menu's "Save to phone" row, and failing when there is
 * no active network. Each test first grants WRITE_EXTERNAL_STORAGE and builds a TagActivity. It
 * then polls for the album file and the toast text, because the save finishes later than the call
 * that starts it. After each test the toast is cancelled and the main looper idled, so one test's
 * toast cannot hide the next test's identical text.
 */
package com.tencent.moka.action;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.tencent.moka.activity.TagActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.helper.FeedActionHelper;
import com.tencent.moka.utils.VideoFileUtils;
import com.tencent.moka.utils.toast.ToastUtils;

import com.tencent.moka.standin.StandInTestServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * "Save to the album" from a feed's menu: a video the player has cached is copied to the album folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSaveManagerTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    /** A test's toast goes away after it (ToastUtils keeps the one it shows, and drops the same text shown again within 2 s). */
    @After
    public void dismissToast() {
        ToastUtils.cancel();
        // Idling the main looper runs whatever the cancel left queued, so no toast state carries
        // into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedVideoIsSavedToTheAlbumFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(TagActivity.class, new Intent()).setup();
        byte[] video = "not really a video".getBytes("UTF-8");
        // The bytes are written at the path that VideoCacheManager gives for v009, so startSave
        // finds a cached file for that vid. The parent folders are created first because they may
        // not exist yet.
        File cached = new File(VideoCacheManager.getVideoFilePath("v009"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(video);
        }

        LocalSaveManager.getInstance().startSave(video.length, "v009");

        File saved = new File(VideoFileUtils.getVideoFilePath("v009"));
        // The check waits for the full length as well as for the file to exist, so the bytes are
        // not read while the copy is still being written.
        waitFor(() -> saved.exists() && saved.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        waitFor(() -> "Saved to the album".equals(LoginTestSupport.latestToastText()));
        // Robolectric records the broadcasts sent by the app, and a media-scanner broadcast for
        // the new file must be among them.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    /** "Save to phone" in the more menu of one's own feed of this video, nothing cached. */
    private static void saveToPhone(String vid, String feedId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(TagActivity.class, new Intent()).setup().get();
        FeedActionHelper.showFeedMenu(activity, true, vid, feedId, 1);
        // The menu is shown as a dialog, and find returns the text view whose text matches. The
        // loop then climbs to the first ancestor that has a click listener, which is the row that
        // starts the save.
        View row = LoginTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save to phone");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** f005's video v005 lasts 31 s. */
    @Test
    public void saveToPhoneDownloadsTheVideoToTheAlbumFile() throws Exception {
        saveToPhone("v005", "f005");

        waitFor(() -> "Saved to the album".equals(LoginTestSupport.latestToastText()));
        // the video info service's file of the video, as long as the feed
        byte[] saved = Files.readAllBytes(new File(VideoFileUtils.getVideoFilePath("v005")).toPath());
        // The saved file is a little-endian WAV (RIFF) file. Its data size sits at byte 40 and its
        // byte rate at byte 28, so the file is 44 header bytes plus the data size. The data size
        // divided by the byte rate gives whole seconds, for example 31 × rate / rate = 31.
        ByteBuffer head = ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(saved, 0, 4, "US-ASCII"));
        assertEquals(44 + head.getInt(40), saved.length);
        assertEquals(31, head.getInt(40) / head.getInt(28));
    }

    @Test
    public void withoutNetworkSaveToPhoneFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the save fails, and no album file for v006 may be left
        // behind.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        saveToPhone("v006", "f006");

        waitFor(() -> "Saving failed".equals(LoginTestSupport.latestToastText()));
        assertFalse(new File(VideoFileUtils.getVideoFilePath("v006")).exists());
    }
}
