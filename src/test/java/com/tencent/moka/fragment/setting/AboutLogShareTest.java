/*
 * Builds AboutActivity through AppHost, records every activity created from then on, taps the logo
 * five times, and advances the host clock until the newest created activity is WXEntryActivity. It
 * then checks two outputs. The first is a log.zip in FileUtil's cache dir holding at least one
 * entry. The second is a report kept by the StandInBackend, whose key is "urllog_" followed by
 * seven digits and whose bytes are a zip with at least one entry. The server is started once per
 * class, and the host is closed after each test.
 */
package com.tencent.moka.fragment.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.moka.R;
import com.tencent.moka.activity.AboutActivity;
import com.tencent.moka.standin.StandInBackend;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** Five quick taps on About's logo upload the app's logs to the log server, zip them and share the zip with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class AboutLogShareTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host, which tearDown
     * closes.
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
    public void fiveLogoTapsUploadZipAndShareTheLogs() throws Exception {
        StandInBackend server = StandInTestServer.ensureStarted().getBackend();
        // Done before the activity starts and before the taps, so the package is already present
        // when the share step runs.
        host.installApp("com.tencent.mm", "8.0");
        // Activities are appended in creation order; AboutActivity is added by the startActivity
        // below, so the list is never empty when the loop reads its last element.
        final List<Activity> created = new ArrayList<Activity>();
        host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        host.startActivity(new Intent(host.app(), AboutActivity.class));
        File zip = new File(FileUtil.getCacheDir() + "/log.zip");
        // Removes a zip left by an earlier run, so the read below only passes if this run wrote
        // it.
        zip.delete();
        // The five clicks run back to back with no clock advance between them, so they arrive as
        // one quick burst.
        for (int i = 0; i < 5; i++) {
            host.top().findViewById(R.id.image_about_logo).performClick();
        }
        // At most 100 steps of 100 ms, about 10 seconds of host time; the loop stops as soon as
        // the newest activity is WXEntryActivity, and the assert below fails if it never gets
        // there.
        for (int i = 0; i < 100 && !(created.get(created.size() - 1) instanceof WXEntryActivity); i++) {
            host.advance(100);
        }
        assertTrue(created.get(created.size() - 1) instanceof WXEntryActivity);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertNotNull(in.getNextEntry());
        }
        // The upload (an IO task) reaches the stand-in's log server, which keeps it under the report's id.
        host.advanceUntil(() -> !server.getLogReports().isEmpty());
        Map.Entry<String, byte[]> report = server.getLogReports().entrySet().iterator().next();
        // The key is the failure message, so a mismatch shows the actual key.
        assertTrue(report.getKey(), report.getKey().matches("urllog_\\d{7}"));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(report.getValue()))) {
            assertNotNull(in.getNextEntry());
        }
    }
}
