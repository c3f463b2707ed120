/*
 * Writes 2048 bytes into the first folder that SystemCacheManager watches, opens SettingActivity,
 * and waits until the clear-cache row's info text equals FileSizeFormatter's text for 2048. A
 * click on that row must then delete the file, show the formatted zero size and the finished
 * toast, and leave no dialog open. Sizes are compared as formatted strings, so the test does not
 * depend on the formatter's units.
 */
package com.tencent.moka.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.SystemCacheManager;
import com.tencent.moka.activity.SettingActivity;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.utils.FileSizeFormatter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Settings shows the size of the media caches and clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * A new host for each test, closed in tearDown.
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
    @SuppressWarnings("unchecked")
    public void clearCacheEmptiesTheCachesAndShowsZero() throws Exception {
        // the cache folders the manager watches (it reads them once per process)
        Field dirs = SystemCacheManager.class.getDeclaredField("cacheDirs");
        // cacheDirs is a private field, so reflection reads the very list the singleton measures.
        dirs.setAccessible(true);
        // Only the first watched folder is used; mkdirs creates it when it is missing.
        File capture = new File(((List<String>) dirs.get(SystemCacheManager.getInstance())).get(0), "clip.mp4");
        capture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(capture)) {
            out.write(new byte[2048]);
        }
        host.startActivity(new Intent(host.app(), SettingActivity.class));
        Activity settings = host.top();
        TextView info = settings.findViewById(R.id.setting_fragment_clear_cache).findViewById(R.id.setting_item_info);
        // the caches are measured and cleared on an IO thread
        host.advanceUntil(() -> FileSizeFormatter.formatFileSize(2048).equals(info.getText().toString()));
        assertEquals(FileSizeFormatter.formatFileSize(2048), info.getText().toString());

        settings.findViewById(R.id.setting_fragment_clear_cache).performClick();
        // The finished toast is what the test waits on; the asserts after it check the file, the
        // info text and the dialogs at that point.
        host.advanceUntil(() -> host.app().getString(R.string.clear_cache_finished).equals(host.lastToastText()));

        assertFalse(capture.exists());
        assertEquals(FileSizeFormatter.formatFileSize(0), info.getText().toString());
        assertEquals(host.app().getString(R.string.clear_cache_finished), host.lastToastText());
        assertTrue(host.dialogs().isEmpty());
    }
}
