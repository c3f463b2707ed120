package com.tencent.moka.action;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.tencent.moka.activity.TagActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.utils.VideoFileUtils;

import com.tencent.moka.standin.StandInTestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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

    @Test
    public void cachedVideoIsSavedToTheAlbumFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(TagActivity.class, new Intent()).setup();
        byte[] video = "not really a video".getBytes("UTF-8");
        File cached = new File(VideoCacheManager.getVideoFilePath("v009"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(video);
        }

        LocalSaveManager.getInstance().startSave(video.length, "v009");

        File saved = new File(VideoFileUtils.getVideoFilePath("v009"));
        waitFor(() -> saved.exists() && saved.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        waitFor(() -> "Saved to the album".equals(LoginTestSupport.latestToastText()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }
}
