/*
 * Builds a composition from two video clips and tests the export path in two layers.
 * MediaCompositionFileExporter must stop at a licence check: it reports one error through
 * DisplayControl.onSizeChanged, ends its worker thread and writes no output. Beneath it,
 * MediaTranscoderMgr is driven directly with an XML project from CompositionXmlExporter, called in
 * the order init, export type, data source. Its ExportCallback calls are recorded in calls, and a
 * latch is released on error, cancel or finish. A separate test checks that VideoRenderManager's
 * output surface becomes invalid after stopRender.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Surface;

import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.MediaCompositionTrackClip;
import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.gpupostprocessor.VideoRenderManager;
import com.tencent.moka.mediaplayer.plugin.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Export of a two-clip composition: the licence gate in front, the transcoder behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompositionExportTest {

    private Context context;
    private MediaComposition composition;
    /**
     * Collects both clips' bytes in creation order, since a successful export must write exactly
     * their concatenation.
     */
    private final ByteArrayOutputStream clipBytes = new ByteArrayOutputStream();

    private File clip(String name, int size, long durationMs) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Mixing name.length() into the pattern makes the two clips' bytes differ: first.mp4
            // has 9 characters and second.mp4 has 10.
            data[i] = (byte) (i * 7 + name.length());
        }
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), data);
        clipBytes.write(data);
        // what a device's retriever reads from the file's header
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return file;
    }

    @Before
    public void twoClips() throws Exception {
        context = RuntimeEnvironment.getApplication();
        composition = new MediaComposition();
        IMediaTrack track = composition.addVideoTrack();
        // Clips of 20,000 and 12,000 bytes lasting 1000 and 600 ms, added in the same order their
        // bytes went into clipBytes, 32,000 bytes in all.
        track.addClip(new MediaCompositionTrackClip(clip("first.mp4", 20_000, 1000).getPath(), 1));
        track.addClip(new MediaCompositionTrackClip(clip("second.mp4", 12_000, 600).getPath(), 1));
    }

    @Test
    public void theExporterIsRefusedByTheLicenceCheck() throws Exception {
        File out = new File(context.getCacheDir(), "refused.mp4");
        List<int[]> errors = new ArrayList<>();
        AtomicBoolean finished = new AtomicBoolean();
        MediaCompositionFileExporter exporter = new MediaCompositionFileExporter(context, composition, null, null,
                out.getPath(), new DisplayControl() {
                    @Override
                    public void onSizeChanged(int model, int errorCode) {
                        // Each call records its model and error code as a pair; the test expects
                        // exactly one call.
                        errors.add(new int[]{model, errorCode});
                    }

                    @Override
                    public void onSurfaceCreated() {
                    }

                    @Override
                    public void onSurfaceDestroyed() {
                    }

                    @Override
                    public void release() {
                        finished.set(true);
                    }
                });
        exporter.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
        // The second slot of the recorded pair is the error code; the test expects this exact
        // value.
        assertEquals(1230105, errors.get(0)[1]);
        // release() not being called and no output file existing show that the export never went
        // past the check.
        assertFalse(finished.get());
        assertFalse(out.exists());
    }

    @Test
    public void aRefusedExportEndsItsWorkerThread() throws Exception {
        MediaCompositionFileExporter exporter = new MediaCompositionFileExporter(context, composition, null, null,
                new File(context.getCacheDir(), "ended.mp4").getPath(), new DisplayControl() {
                    @Override
                    public void onSizeChanged(int model, int errorCode) {
                    }

                    @Override
                    public void onSurfaceCreated() {
                    }

                    @Override
                    public void onSurfaceDestroyed() {
                    }

                    @Override
                    public void release() {
                    }
                });
        // The worker field is read directly and kept before start, so the test joins the same
        // Thread the exporter runs on; join waits at most five seconds.
        Thread worker = exporter.workerThread;
        exporter.start();
        worker.join(5000);

        // A thread still alive after the five-second join means the refused export left its worker
        // running.
        assertFalse(worker.isAlive());
    }

    @Test
    public void theExportRendererReleasesItsOutputSurfaceWhenItStops() throws Exception {
        // the offscreen renderer the data exporter makes; the decoder draws into its output surface
        VideoRenderManager renderer = new VideoRenderManager(context, null, 640, 360);
        // The render object is cast to a Surface, which must be valid right after construction.
        Surface output = (Surface) renderer.getRenderObject();
        assertTrue(output.isValid());

        renderer.stopRender();
        // Validity is polled every 20 ms for up to five seconds instead of being checked once
        // right after stopRender.
        long deadline = System.currentTimeMillis() + 5000;
        while (output.isValid() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        assertFalse(output.isValid());
    }

    /**
     * Shared by recorder() and the transcoder tests; JUnit makes a new test object for each
     * method, so every test starts with a fresh latch and an empty list.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<String> calls = new ArrayList<>();

    private ExportCallback recorder() {
        return new ExportCallback() {
            @Override
            public void onExportStart() {
                calls.add("start");
            }

            @Override
            public void onExportError(int errDomain, int errType, int errCode) {
                // errCode is left out of the recorded string, so assertions match on domain and
                // type only.
                calls.add("error " + errDomain + "/" + errType);
                done.countDown();
            }

            @Override
            public void onExportCancel() {
                calls.add("cancel");
                done.countDown();
            }

            @Override
            public void onExportFinish() {
                calls.add("finish");
                done.countDown();
            }
        };
    }

    @Test
    public void twoClipsExportWithProgressToAFile() throws Exception {
        // The composition is turned into an XML project string, which the transcoder then takes as
        // its data source.
        String project = CompositionXmlExporter.exportComposition(composition, null, null);
        File out = new File(context.getCacheDir(), "export.mp4");
        MediaTranscoderMgr transcoder = new MediaTranscoderMgr(context, null);
        // The output is 640x360, the same size the clips' metadata reports, with 25 as the last
        // argument.
        assertTrue(transcoder.initTranscoder(recorder(), out.getPath(), 640, 360, 25));
        transcoder.setExportType(0);
        transcoder.setDataSource(context, project);

        List<Integer> progress = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10_000;
        // Samples progress every 50 ms while waiting, and only when duration is positive so it
        // never divides by zero; for example a position of 800 with a duration of 1600 records 50.
        while (done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            long duration = transcoder.getDuration();
            if (duration > 0) {
                progress.add((int) (100 * transcoder.getCurrentPosition() / duration));
            }
            done.await(50, TimeUnit.MILLISECONDS);
        }

        // Exactly start and then finish, with no error or cancel in between.
        assertEquals("[start, finish]", calls.toString());
        assertTrue("progress between 0 and 100 seen: " + progress,
                progress.stream().anyMatch(p -> p > 0 && p < 100));
        // The output must equal both clips' bytes back to back, the 32,000 bytes held in
        // clipBytes.
        assertArrayEquals(clipBytes.toByteArray(), Files.readAllBytes(out.toPath()));
        transcoder.release();
    }

    @Test
    public void anUnreadableSourceFailsOnceEachPlayerWasTried() throws Exception {
        File notMedia = new File(context.getCacheDir(), "notes.txt");
        // A text file with no metadata registered for its path, so the transcoder can't read it as
        // video.
        Files.write(notMedia.toPath(), "not a video".getBytes());
        MediaTranscoderMgr transcoder = new MediaTranscoderMgr(context, null);
        assertTrue(transcoder.initTranscoder(recorder(), new File(context.getCacheDir(), "out.mp4").getPath(), 640, 360, 25));
        List<Integer> playersCreated = new ArrayList<>();
        PluginManager events = new PluginManager();
        // Only events whose what is 6001 are counted; the other arguments are ignored.
        events.addPlugin((what, arg1, arg2, msg, obj) -> {
            if (what == 6001) {
                playersCreated.add(what);
            }
        });
        transcoder.setEventListener(events);
        transcoder.setExportType(0);
        transcoder.setDataSource(context, notMedia.getPath());

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A short pause after the latch opens lets any later events or callbacks arrive before the
        // exact counts below are checked.
        Thread.sleep(200);
        // the self player and then its software-decoding variant are tried before the one error
        assertEquals(2, playersCreated.size());
        // Exactly one callback, the error with domain 122 and type 2000, and no start call before
        // it.
        assertEquals("[error 122/2000]", calls.toString());
        transcoder.release();
    }
}
