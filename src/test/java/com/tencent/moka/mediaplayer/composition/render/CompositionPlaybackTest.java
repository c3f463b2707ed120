/*
 * Builds a composition of two video clips on one track, backed by small zero-filled files whose
 * metadata is registered with Robolectric's MediaMetadataRetriever shadow, and then drives it
 * along two routes. One test opens it twice in MediaCompositionPlayer and collects the errors its
 * state listener receives. The other exports the composition to XML, hands that to the player
 * PlayerFactory.createFallbackPlayer builds, and watches the codes its handler receives. Both
 * tests rely on the @Before method having filled the track first. The playback test polls the main
 * looper because the player reports progress by posting messages to it.
 */
package com.tencent.moka.mediaplayer.composition.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.MediaCompositionTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.exporter.CompositionXmlExporter;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerFactory;
import com.tencent.moka.mediaplayer.renderview.VideoRenderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing a two-clip composition: MediaCompositionPlayer meets the licence gate; behind it the
 * self player (the player the manager picks for a project) prepares, plays, seeks and completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompositionPlaybackTest {

    private Context context;
    private MediaComposition composition;
    /**
     * Message what-codes the playback handler has received, in arrival order; waitFor searches
     * this list.
     */
    private final List<Integer> messages = new ArrayList<>();

    /**
     * Writes 4096 zero bytes so the file exists, then registers metadata for its path with the
     * shadow retriever. Code that reads the clip through MediaMetadataRetriever then sees the
     * given duration, a 640x360 frame and a video track; the path is returned for the clip to be
     * built from.
     */
    private String clip(String name, long durationMs) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return file.getPath();
    }

    @Before
    public void twoClips() throws Exception {
        context = RuntimeEnvironment.getApplication();
        composition = new MediaComposition();
        IMediaTrack track = composition.addVideoTrack();
        // The clips last 1000 and 600 ms, so the composition's expected length is their sum, 1600
        // ms.
        track.addClip(new MediaCompositionTrackClip(clip("a.mp4", 1000), 1));
        track.addClip(new MediaCompositionTrackClip(clip("b.mp4", 600), 1));
    }

    @Test
    public void theCompositionPlayerIsRefusedByTheLicenceCheckEachTime() {
        List<String> errors = new ArrayList<>();
        MediaCompositionPlayer player = new MediaCompositionPlayer(context, new VideoRenderView(context, false));
        player.setOnStateChangeListener(new MediaPlayerApi.OnStateChangeListener() {
            @Override
            public boolean onError(MediaPlayerApi mp, int model, int what, int extra, String detail, Object obj) {
                errors.add(model + "/" + what);
                return true;
            }
        });

        player.openComposition(context, composition);
        // Draining the main looper delivers the error posted by this open before the retry starts.
        shadowOf(Looper.getMainLooper()).idle();
        // a retry is refused the same way, not as an open in a busy state (102)
        player.openComposition(context, composition);
        shadowOf(Looper.getMainLooper()).idle();

        // Each open yields one error with model 123 and what 1230105; a second entry equal to the
        // first shows the retry met the same check.
        assertEquals("[123/1230105, 123/1230105]", errors.toString());
        assertFalse(player.isPlaying());
        player.release();
    }

    /**
     * Polls until the handler has recorded code what or timeoutMs has passed. Each round drains
     * the main looper so posted messages arrive, then sleeps 10 ms so work on other threads can
     * advance; it fails with the codes seen so far.
     */
    private void waitFor(int what, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!messages.contains(what) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("message " + what + " in " + messages, messages.contains(what));
    }

    @Test
    public void theProjectPreparesPlaysSeeksAndCompletes() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        IPlayerBase player = PlayerFactory.createFallbackPlayer(context, handler, null);
        // The player is opened on the composition's XML export rather than on a media path; the
        // null arguments are passed as they stand.
        player.open(CompositionXmlExporter.exportComposition(composition, null, null), null, 0, 0);

        waitFor(2, 3000); // prepared
        // 1000 + 600 ms from the two clips.
        assertEquals(1600, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        // The first clip covers 0–1000 ms, so 1200 lands 200 ms into the second clip.
        player.seekTo(1200, 0);
        waitFor(1, 3000); // seek done
        // The check uses >= because playback keeps running between the seek and the read.
        assertTrue(player.getCurrentPosition() >= 1200);

        // From 1200 ms about 400 ms of content remain, well inside the 3000 ms wait.
        waitFor(0, 3000); // complete
        assertFalse(player.isPlaying());
        player.release();
    }
}
