/*
 * Drives FrameCaptureManager's per-clip frame caches against one-second video files whose metadata
 * is registered with ShadowMediaMetadataRetriever. A test gets a ClipFrameCache for a clip, adds a
 * FrameCallback, and pumps the main looper in 10 ms steps until onReady arrives or ten seconds
 * pass. It then finds a saved frame with findNearestFrame and getFramePath and decodes that file
 * to check its size. The three cases are: the first frame lands at position 0; a capture whose
 * only listener was removed early still completes when the clip is asked for again; and two
 * same-named files in different folders each keep their own frames.
 */
package com.tencent.moka.mediaplayer.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.tencent.moka.base.FrameCaptureManager;
import com.tencent.moka.mediaplayer.composition.MediaCompositionTrackClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Capturing a clip's frames as the editor does (FrameCaptureManager's clip cache, played by the
 * capture player): the frames are saved as files, the first at the clip's start.
 */
@RunWith(RobolectricTestRunner.class)
// the frames are read as RGB 565 pixels, which Robolectric's native graphics hold
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameCaptureTest {

    @Test
    public void aClipsFramesAreSavedFromItsFirstFrame() throws Exception {
        MediaCompositionTrackClip clip = clipOfASecond("capture");

        final List<String> events = new CopyOnWriteArrayList<>();
        FrameCaptureManager.ClipFrameCache cache = FrameCaptureManager.getInstance(RuntimeEnvironment.getApplication()).getClipCache(clip);
        cache.addListener(new FrameCaptureManager.FrameCallback() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onFrameSaved(long position, String framePath) {
                // Each saved frame adds its position as a string, so events holds frame positions
                // followed by "ready".
                events.add(String.valueOf(position));
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        // Idling the main looper runs callbacks posted to the main thread, and the sleep gives
        // other threads time between idles; the loop ends at ready or after ten seconds.
        while (!events.contains("ready") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // More than two events means at least two frames were saved before ready, and ready has to
        // be the last event reported.
        assertTrue(events.toString(), events.size() > 2 && events.get(events.size() - 1).equals("ready"));
        long first = cache.findNearestFrame(clip.getSourceStart(), 1);
        // The frame nearest the clip's source start must be at position 0; the event list is the
        // message if it isn't.
        assertEquals(events.toString(), 0, first);
        String framePath = cache.getFramePath(first);
        assertNotNull(framePath);
        // saved at half the clip's size
        Bitmap frame;
        try (FileInputStream in = new FileInputStream(framePath)) {
            frame = BitmapFactory.decodeStream(in);
        }
        // The clip's metadata says 640x360, so a frame saved at half size is 320x180.
        assertEquals(320, frame.getWidth());
        assertEquals(180, frame.getHeight());
    }

    @Test
    public void aCaptureLeftBeforeItsEndFinishesWhenTheClipIsOpenedAgain() throws Exception {
        MediaCompositionTrackClip clip = clipOfASecond("reopen");
        FrameCaptureManager manager = FrameCaptureManager.getInstance(RuntimeEnvironment.getApplication());

        // The editor is opened and closed again at once, before the clip's frames are captured.
        FrameCaptureManager.FrameCallback editor = new FrameCaptureManager.FrameCallback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onFrameSaved(long position, String framePath) {
            }
        };
        // Adding and at once removing the only listener is the editor opening and closing before
        // capture ends; asking for the same clip again must still reach ready with a saved first
        // frame.
        FrameCaptureManager.ClipFrameCache first = manager.getClipCache(clip);
        first.addListener(editor);
        first.removeListener(editor);

        // awaitReady fails unless ready is reported within ten seconds for the cache returned by
        // this new request.
        awaitReady(manager.getClipCache(clip));
        FrameCaptureManager.ClipFrameCache cache = manager.getClipCache(clip);
        assertNotNull(cache.getFramePath(cache.findNearestFrame(clip.getSourceStart(), 1)));
    }

    @Test
    public void sameNamedVideosInTwoFoldersKeepTheirOwnFrames() throws Exception {
        File app = RuntimeEnvironment.getApplication().getFilesDir();
        FrameCaptureManager manager = FrameCaptureManager.getInstance(RuntimeEnvironment.getApplication());
        // Both files are named same.mp4 but sit in folders one and two with different sizes, so a
        // frame's width tells which video it came from: 320 for the first, 640 for the second.
        MediaCompositionTrackClip small = clipOfASecond(new File(app, "one/same.mp4"), 640, 360);
        MediaCompositionTrackClip large = clipOfASecond(new File(app, "two/same.mp4"), 1280, 720);

        // The first video's frames are all captured, then the second one's are asked for.
        awaitReady(manager.getClipCache(small));
        FrameCaptureManager.ClipFrameCache cache = manager.getClipCache(large);
        awaitReady(cache);

        // its own frames, at half its own size
        try (FileInputStream in = new FileInputStream(cache.getFramePath(cache.findNearestFrame(0, 1)))) {
            // 1280 halved is 640; a width of 320 would mean the first video's frames were
            // returned.
            assertEquals(640, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /**
     * Waits the same way as the first test but records only the ready event, and asserts that it
     * arrived within ten seconds.
     */
    private static void awaitReady(FrameCaptureManager.ClipFrameCache cache) throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        cache.addListener(new FrameCaptureManager.FrameCallback() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onFrameSaved(long position, String framePath) {
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains("ready") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.contains("ready"));
    }

    // a one-second 640x360 video file as the editor's clip
    private static MediaCompositionTrackClip clipOfASecond(String name) throws Exception {
        return clipOfASecond(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp4"), 640, 360);
    }

    private static MediaCompositionTrackClip clipOfASecond(File file, int width, int height) throws Exception {
        // Creates the parent folders so nested paths such as one/same.mp4 can be written.
        file.getParentFile().mkdirs();
        // What the clip reports comes from the metadata registered below for this exact path, not
        // from the file's bytes.
        Files.write(file.toPath(), new byte[4096]);
        String path = file.getPath();
        // A duration of 1000 ms makes the clip one second long.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return new MediaCompositionTrackClip(path, 1);
    }
}
