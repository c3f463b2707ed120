package com.tencent.moka.mediaplayer.composition.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaDownloadManagerTest {

    private HttpServer server;
    private final byte[] body = new byte[50_000];

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // i * 31 cast to byte gives a varying pattern, so a shifted or truncated copy of the
            // body would not match.
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Passing the exact length makes this a fixed-length response rather than a chunked
            // one.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void downloadsAUrlIntoTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerApi2.init(context, "", "");
        File folder = new File(context.getCacheDir(), "downloads");
        AtomicReference<MediaDownloadInfo> completed = new AtomicReference<>();
        MediaDownloadManager manager = MediaDownloadManager.getInstance();
        manager.init(context, folder.getPath(), new DownloadListener2() {
            @Override
            public void onDownloadStart(int id, MediaDownloadInfo info) {
            }

            @Override
            public void onDownloadProgress(int id, MediaDownloadInfo info, float progress) {
            }

            @Override
            public void onDownloadStatusChanged(int id, MediaDownloadInfo info, int status) {
            }

            @Override
            public void onDownloadComplete(int id, MediaDownloadInfo info) {
                completed.set(info);
            }
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";

        // The returned id is what later starts the task and is passed to isCompleted.
        int id = manager.addDownloadTask(context, new TVK_UserInfo(), new TVK_PlayerVideoInfo(2, url, null), "hd", 0, 0, 0);
        manager.startTask(id);
        // Polls at most 500 times 20 ms, about ten seconds, idling the main looper each round so
        // callbacks posted to the main thread can run.
        for (int i = 0; i < 500 && completed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue("download completed", completed.get() != null);
        assertTrue(manager.isCompleted(id));
        // The first section holds the source URL and the local path where the data was written.
        MediaDownloadInfo.Section section = completed.get().getSections().get(0);
        assertEquals(url, section.getUrl());
        assertArrayEquals(body, Files.readAllBytes(new File(section.getFilePath()).toPath()));
    }
}
